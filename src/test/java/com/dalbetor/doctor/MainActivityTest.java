/*
 * Checks that MainActivity, built by Robolectric through its full setup, reaches RESUMED and that
 * its theme turns off windowActionBar.
 */
package com.dalbetor.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.TypedValue;

import androidx.lifecycle.Lifecycle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The launcher opens on the app's AppCompat theme and stays resumed; React Native's JS engine does not run here. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void launcherOpensResumedOnTheAppTheme() {
        ActivityController<MainActivity> launcher = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = launcher.get();
        assertEquals(Lifecycle.State.RESUMED, activity.getLifecycle().getCurrentState());
        TypedValue noActionBar = new TypedValue();
        // resolveAttribute returns true only when the theme defines windowActionBar, and data 0
        // then means the boolean is false, so the activity has no action bar.
        assertTrue(activity.getTheme().resolveAttribute(androidx.appcompat.R.attr.windowActionBar, noActionBar, true));
        assertEquals(0, noActionBar.data);
    }
}
