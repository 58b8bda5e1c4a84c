/*
 * Writes a fixed ANDROID_ID into the secure settings before App.onCreate, so startup code that
 * reads it finds a value.
 */
package com.garvirio.motiondetector;

import android.provider.Settings;

/** The app as a device starts it: the device has its ANDROID_ID before App.onCreate runs. */
public class TestApp extends App {
    @Override
    public void onCreate() {
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        super.onCreate();
    }
}
