/*
 * A Robolectric shadow that makes SoLoader.init a no-op, so startup code that calls it does not
 * try to load native libraries.
 */
package com.dalbetor.doctor.host;

import android.content.Context;

import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** No native libraries on a JVM: SoLoader.init does nothing here. */
@Implements(SoLoader.class)
public class ShadowSoLoader {
    @Implementation
    public static void init(Context context, boolean nativeExopackage) {
    }
}
