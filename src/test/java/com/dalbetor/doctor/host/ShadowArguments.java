/*
 * A Robolectric shadow for Arguments. While it is registered, createMap and createArray return
 * Java-only map and array objects, so modules that build results through Arguments work on the
 * JVM.
 */
package com.dalbetor.doctor.host;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The JS host's part: React Native's native maps cannot run on a JVM, so maps are Java-only. */
@Implements(Arguments.class)
public class ShadowArguments {
    @Implementation
    public static WritableMap createMap() {
        return new JavaOnlyMap();
    }

    @Implementation
    public static WritableArray createArray() {
        return new JavaOnlyArray();
    }
}
