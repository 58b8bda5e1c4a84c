/*
 * Robolectric tests of MainActivity and App. They cover the starting screen, the config file
 * written with defaults and read back, the footer tabs, the upload service started from a stored
 * setting, and the log screen showing earlier lines. start() builds a resumed activity and idles
 * the main looper so that pending navigation finishes; shown() returns the screen on top of the
 * nav host.
 */
package com.garvirio.motiondetector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static Fragment shown(MainActivity activity) {
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_main);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** The start: the app opens on the camera screen; prints the log lines so far. */
    @Test
    public void startsOnCameraScreen() {
        MainActivity activity = start();
        assertTrue(shown(activity) instanceof CameraFragment);
        // Prints the log so that a run shows what the app logged while starting.
        System.out.print("Camera screen shown. Log:\n" + LogFragment.lines);
    }

    @Test
    public void writesDefaultsAndReadsEditedConfigAtNextStart() throws Exception {
        File cfg = new File(App.getPathData() + Config.CONFIGFILENAME);
        String text = new String(Files.readAllBytes(cfg.toPath()), "UTF-8");
        // The file holds the defaults, IsDetection 0 first and RecordDuration 10; running App's
        // onCreate again rereads the edited value.
        assertTrue(text.startsWith("IsDetection = 0#"));
        assertTrue(text.contains("RecordDuration = 10#"));
        Files.write(cfg.toPath(), text.replace("RecordDuration = 10#", "RecordDuration = 20#").getBytes("UTF-8"));
        App.getInstance().onCreate();
        assertEquals(20, Config.RecordDuration);
    }

    @Test
    public void tabsSwitchScreens() {
        MainActivity activity = start();
        activity.findViewById(R.id.tv_settings).performClick();
        // Navigation completes on the main looper, so the looper is idled before the shown screen
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity) instanceof SettingsFragment);
        activity.findViewById(R.id.tv_camera).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity) instanceof CameraFragment);
    }

    @Test
    public void storedUploadStartsTheUploadServiceAtLaunch() {
        // Set before the activity is created, since only onCreate checks it, and reset afterwards
        // because Config is static and shared with other tests.
        Config.IsUpload = true;
        start();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AService.class.getName(), intent.getComponent().getClassName());
        Config.IsUpload = false;
    }

    @Test
    public void logScreenShowsEarlierLines() {
        MainActivity activity = start();
        // Logged before the log screen exists; once created, its view must show the line from the
        // buffer.
        App.Log("line before the log screen");
        shadowOf(Looper.getMainLooper()).idle();
        NavHostFragment.findNavController(shown(activity)).navigate(R.id.nav_log);
        shadowOf(Looper.getMainLooper()).idle();
        TextView log = activity.findViewById(R.id.viewLog);
        assertTrue(log.getText().toString().contains("line before the log screen"));
    }
}
