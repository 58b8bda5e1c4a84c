/*
 * Robolectric tests of the main activity's camera screen. Each test starts the activity through
 * AppTest.start, clicks a link or switch, then checks views, toasts, started or stopped services
 * and the config file. Static App and Config fields are set before the start because the screen
 * reads them when it is built. The main looper is idled after clicks whose effects are posted. cfg
 * reads the config file back as text, so this class, DetectionTest and SettingsTest can assert on
 * stored entries such as "IsUpload = 1#".
 */
package com.garvirio.motiondetector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import androidx.appcompat.widget.SwitchCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CameraScreenTest {
    /**
     * Reads the whole config file under App.getPathData() as UTF-8. It throws if the file was
     * never written, so callers use it only after an action that stores the config.
     */
    static String cfg() throws Exception {
        return new String(Files.readAllBytes(new File(App.getPathData() + Config.CONFIGFILENAME).toPath()), "UTF-8");
    }

    @Test
    public void notLoggedInStateLinksToTheLog() {
        MainActivity activity = AppTest.start();
        TextView state = activity.findViewById(R.id.tv_state);
        assertEquals(activity.getString(R.string.state_not_logged_in), state.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_tariff).getVisibility());
        Spanned text = (Spanned) state.getText();
        // The clickable span is looked up only in the last seven characters of the state text. The
        // next assert checks that it starts exactly there, so the link covers the trailing word
        // and not the whole message.
        ClickableSpan[] links = text.getSpans(text.length() - 7, text.length(), ClickableSpan.class);
        assertEquals(text.length() - 7, text.getSpanStart(links[0]));
        links[0].onClick(state);
        // The click posts the switch to the log screen; idling runs it before the shown fragment
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppTest.shown(activity) instanceof LogFragment);
    }

    @Test
    public void uploadSwitchIsEnabledOnlyAfterLogin() {
        // The screen is built in the logged-out state because the flag is cleared before the
        // activity starts.
        App.isLoggedIn = false;
        MainActivity activity = AppTest.start();
        assertFalse(activity.findViewById(R.id.sw_upload_video).isEnabled());
        App.isLoggedIn = true;
        // Flipping the static flag alone changes nothing on screen. The refresh is requested, and
        // idling runs it, so the switch picks up the new state.
        App.updateCameraFragment();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.findViewById(R.id.sw_upload_video).isEnabled());
    }

    @Test
    public void networkLinesShowWifiAndIp() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is made the active one before the start, because the network
        // lines are filled when the screen is built.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        MainActivity activity = AppTest.start();
        assertEquals(activity.getString(R.string.wifi_on), ((TextView) activity.findViewById(R.id.tv_wifi_2)).getText().toString());
        String ip = ((TextView) activity.findViewById(R.id.tv_ip)).getText().toString();
        assertEquals("IP: " + App.getIPAddress(true), ip);
        // The address must be IPv4 and not loopback: after the four-character "IP: " prefix there
        // is no colon, which an IPv6 form would contain.
        assertFalse(ip.startsWith("IP: 127.") || ip.substring(4).contains(":"));

        // With no active network the existing screen is not refreshed, so a fresh activity is
        // started to read the Wi-Fi line again.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity = AppTest.start();
        assertEquals(activity.getString(R.string.wifi_off), ((TextView) activity.findViewById(R.id.tv_wifi_2)).getText().toString());
    }

    @Test
    public void detectionWithoutOverlayPermissionAsksForIt() throws Exception {
        MainActivity activity = AppTest.start();
        // No overlay permission is granted in this test. The detection flag is still stored, but
        // the activity shows a toast and opens the overlay settings for its own package, and no
        // service start is recorded.
        activity.findViewById(R.id.sw_camera).performClick();
        assertTrue(cfg().contains("IsDetection = 1#"));
        assertEquals(activity.getString(R.string.system_alert_required), ShadowToast.getTextOfLatestToast());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, intent.getAction());
        assertEquals("package:com.garvirio.motiondetector", intent.getDataString());
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void objectDetectionSwitchStoresTheFlag() throws Exception {
        MainActivity activity = AppTest.start();
        activity.findViewById(R.id.sw_detect_objects).performClick();
        assertTrue(cfg().contains("IsObjectDetection = 1#"));
    }

    @Test
    public void uploadSwitchStartsAndStopsUploading() throws Exception {
        App.isLoggedIn = true;
        MainActivity activity = AppTest.start();
        activity.findViewById(R.id.sw_upload_video).performClick();
        assertTrue(cfg().contains("IsUpload = 1#"));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AService.class.getName(), intent.getComponent().getClassName());
        // The click only records a start request for AService, so the service is run here through
        // UploadTest.startUpload. One second of looper time is then idled for its posted work.
        ServiceController<AService> upload = UploadTest.startUpload();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        activity.findViewById(R.id.sw_upload_video).performClick();
        assertTrue(cfg().contains("IsUpload = 0#"));
        // Turning the switch off stores IsUpload = 0 and records a stop of the same service.
        // UploadTest.stop then destroys the controller and waits for the worker's stop line.
        intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(AService.class.getName(), intent.getComponent().getClassName());
        UploadTest.stop(upload);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The switch reads unchecked once the service has ended and the one-second refresh has
        // run.
        assertFalse(((SwitchCompat) activity.findViewById(R.id.sw_upload_video)).isChecked());

        // Switched, then the screen is gone within the second: the late refresh finds no view.
        ActivityController<MainActivity> leaving = Robolectric.buildActivity(MainActivity.class).setup();
        leaving.get().findViewById(R.id.sw_upload_video).performClick();
        // The activity is destroyed before the one-second idle, so the delayed refresh runs with
        // no view to update. The test passes only if that runs without throwing.
        leaving.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
