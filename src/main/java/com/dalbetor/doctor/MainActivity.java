/*
 * The React Native host activity; "doctor" must match the component name the JS registers.
 */
package com.dalbetor.doctor;

import com.facebook.react.ReactActivity;

public class MainActivity extends ReactActivity {

    @Override
    protected String getMainComponentName() {
        return "doctor";
    }
}
