/*
 * Counts the app's started activities and keeps App.IsBackground true exactly while that count is
 * zero. Only the start and stop callbacks do anything; the other callbacks are empty.
 */
package com.garvirio.motiondetector;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Keeps App.IsBackground: true while no activity of the app is started.
 */
public class AppLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    private int started = 0;

    @Override
    public void onActivityStarted(Activity activity) {
        started++;
        App.IsBackground = false;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // When one activity opens another, the new one starts before the old one stops, so the
        // count goes 1, 2, 1 and never flags the background during the switch.
        started--;
        App.IsBackground = started == 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
    @Override
    public void onActivityResumed(Activity activity) { }
    @Override
    public void onActivityPaused(Activity activity) { }
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
    @Override
    public void onActivityDestroyed(Activity activity) { }
}
