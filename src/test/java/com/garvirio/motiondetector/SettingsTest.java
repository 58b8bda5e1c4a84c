/*
 * Robolectric tests of the settings and login fragments. setUp starts a stub server on a free
 * port, points Server.Address at it and opens settings; tearDown stops the server. Helpers read
 * text views, fill the login fields, send a touch-up at either end of a value view, and click save
 * and wait. Server answers arrive off the main thread, so tests use AnalysisTest.waitFor, or sleep
 * and then idle the looper, before checking toasts, stored preferences, App.isLoggedIn, the config
 * and the shown fragment.
 */
package com.garvirio.motiondetector;

import static com.garvirio.motiondetector.AnalysisTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The settings and login screens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private StubServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = new StubServer(0, folder.getRoot(), "user@example.com:secret:Premium");
        Server.Address = "http://localhost:" + server.getPort();
        activity = AppTest.start();
        // The click posts the switch to settings; idling runs it so the settings views exist.
        activity.findViewById(R.id.tv_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void type(String email, String password) {
        ((EditText) activity.findViewById(R.id.et_login)).setText(email);
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
    }

    /**
     * Sends only an ACTION_UP, 2 px from the left or right edge and 10 px down. The value views
     * step by where the touch ends: the right end raises the value and the left end lowers it.
     */
    private void touch(int id, boolean rightEnd) {
        View view = activity.findViewById(id);
        float x = rightEnd ? view.getWidth() - 2 : 2;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 10, 0));
    }

    /** Saves and waits for the server's answer: a toast, or the camera screen. */
    private void save() throws InterruptedException {
        activity.findViewById(R.id.btn_save).performClick();
        // The wait ends on either outcome: a toast for a local warning, refusal or network error,
        // or the camera screen on success.
        waitFor(() -> ShadowToast.getLatestToast() != null || AppTest.shown(activity) instanceof CameraFragment);
    }

    @Test
    public void opensWithStoredValues() {
        SharedPreferencesHelper.setEmail("user@example.com");
        SharedPreferencesHelper.setPassword("secret");
        // The static settings are changed, then the screen is left and reopened so the settings
        // fragment is rebuilt from them.
        Config.RecordDuration = 15;
        Config.DetectionSensitivity = 0.7f;
        Config.DetectionPeriod = 250;
        Config.ObjectDetectionPeriod = 500;
        Config.UseFrontCamera = true;
        Config.DeleteVideoAfterUpload = false;
        Config.EventChecksDuration = 5;
        Config.AutoRestartTime = 30;
        activity.findViewById(R.id.tv_camera).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.tv_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("user@example.com", text(R.id.et_login));
        assertEquals("secret", text(R.id.et_password));
        // Most values show as stored. The periods show as checks per second: 1000 / 250 ms gives
        // 4, and 1000 / 500 ms gives 2.
        assertEquals("15 0.7 4 2 5 30", text(R.id.tv_event_size) + " " + text(R.id.tv_sensitivity) + " " + text(R.id.tv_for_motion)
                + " " + text(R.id.tv_for_objects) + " " + text(R.id.tv_duration) + " " + text(R.id.tv_auto_start_time));
        // On this screen the sw_camera switch reflects UseFrontCamera, set true above.
        assertTrue(((SwitchCompat) activity.findViewById(R.id.sw_camera)).isChecked());
        assertFalse(((CheckBox) activity.findViewById(R.id.cb_del_video)).isChecked());
    }

    @Test
    public void clearEmptiesEmailAndEyeShowsPassword() {
        type("user@example.com", "secret");
        // The clear button is shown only while the email field has text, and is hidden again once
        // it is emptied.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.clear_bg).getVisibility());
        activity.findViewById(R.id.clear_bg).performClick();
        assertEquals("", text(R.id.et_login));
        assertEquals(View.GONE, activity.findViewById(R.id.clear_bg).getVisibility());
        EditText password = activity.findViewById(R.id.et_password);
        activity.findViewById(R.id.eye_bg).performClick();
        // The eye toggles between no transformation, which shows the password, and
        // PasswordTransformationMethod.
        assertNull(password.getTransformationMethod());
        activity.findViewById(R.id.eye_bg).performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void valueEndsStepWithinBounds() {
        ((TextView) activity.findViewById(R.id.tv_event_size)).setText("24");
        // From 24, one step right gives 25, a second stays at the upper bound of 25, and a step
        // left gives 24 again.
        touch(R.id.tv_event_size, true);
        assertEquals("25", text(R.id.tv_event_size));
        touch(R.id.tv_event_size, true);
        assertEquals("25", text(R.id.tv_event_size));
        touch(R.id.tv_event_size, false);
        assertEquals("24", text(R.id.tv_event_size));
        ((TextView) activity.findViewById(R.id.tv_sensitivity)).setText("0.2");
        // From 0.2, two steps left stop at the lower bound of 0.1, and one step right gives 0.2.
        touch(R.id.tv_sensitivity, false);
        touch(R.id.tv_sensitivity, false);
        assertEquals("0.1", text(R.id.tv_sensitivity));
        touch(R.id.tv_sensitivity, true);
        assertEquals("0.2", text(R.id.tv_sensitivity));
    }

    @Test
    public void saveRefusesEmptyWrongAndUnreachable() throws Exception {
        // An empty email is rejected with the warning toast without any request being made.
        type("", "secret");
        save();
        assertEquals(activity.getString(R.string.warning), ShadowToast.getTextOfLatestToast());
        // The toast record is cleared so the next save waits for a new toast and not the old one.
        ShadowToast.reset();
        type("user@example.com", "wrong");
        save();
        assertEquals(activity.getString(R.string.notlogged), ShadowToast.getTextOfLatestToast());
        // A refused login leaves the stored email empty.
        assertEquals("", SharedPreferencesHelper.getEmail());
        ShadowToast.reset();
        // With the server stopped, the same valid credentials produce a network-error toast and no
        // login.
        server.stop();
        type("user@example.com", "secret");
        save();
        assertEquals(activity.getString(R.string.neterror), ShadowToast.getTextOfLatestToast());
        assertFalse(App.isLoggedIn);
    }

    /** Save, then the camera tab before the server answers: the answer finds the screen gone. */
    @Test
    public void saveAnsweredAfterLeavingIsDropped() throws Exception {
        type("user@example.com", "secret");
        activity.findViewById(R.id.btn_save).performClick();
        activity.findViewById(R.id.tv_camera).performClick();
        // The sleep lets the server answer on its thread. Idling then runs the posted result,
        // which finds the settings screen gone and stores nothing.
        Thread.sleep(2000);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppTest.shown(activity) instanceof CameraFragment);
        assertEquals("", SharedPreferencesHelper.getEmail());
    }

    @Test
    public void acceptedSaveStoresEverythingAndOpensCamera() throws Exception {
        // MService is created and a black frame is given to the detector, so the detector has
        // prior state for the reset check at the end.
        Robolectric.buildService(MService.class).create();
        Mat frame = new Mat(480, 640, CvType.CV_8UC4, new Scalar(0, 0, 0, 255));
        App.detect(frame.getNativeObjAddr());
        type("user@example.com", "secret");
        ((TextView) activity.findViewById(R.id.tv_event_size)).setText("20");
        ((TextView) activity.findViewById(R.id.tv_for_motion)).setText("4");
        // Event size 20 and 4 checks per second are saved. The next asserts show them stored as
        // RecordDuration 20 and DetectionPeriod 1000 / 4 = 250 ms.
        save();
        assertEquals("user@example.com", SharedPreferencesHelper.getEmail());
        assertEquals("secret", SharedPreferencesHelper.getPassword());
        assertTrue(App.isLoggedIn);
        assertTrue(CameraScreenTest.cfg().contains("RecordDuration = 20#"));
        assertTrue(CameraScreenTest.cfg().contains("DetectionPeriod = 250#"));
        // An accepted save also records a stop of MService before the camera screen opens.
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(MService.class.getName(), stopped.getComponent().getClassName());
        assertTrue(AppTest.shown(activity) instanceof CameraFragment);
        // The detector was reset: the next frame is a first one, however much it changed.
        frame.setTo(new Scalar(255, 255, 255, 255));
        // Black to white would be a full change, yet no motion is reported because the save reset
        // the detector.
        assertFalse(App.detect(frame.getNativeObjAddr()));
    }

    @Test
    public void loginScreenSignsInAndGoesBack() throws Exception {
        type("user@example.com", "wrong");
        // The login screen opens with the email and password already typed in settings.
        activity.findViewById(R.id.tv_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppTest.shown(activity) instanceof LoginFragment);
        assertEquals("user@example.com", text(R.id.et_login));
        assertEquals("wrong", text(R.id.et_password));

        activity.findViewById(R.id.btn_sign_in).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // The wrong password gives the not-logged toast and keeps the login screen open.
        assertEquals(activity.getString(R.string.notlogged), ShadowToast.getTextOfLatestToast());

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("", "secret"));
        // The paste button fills the password field from the clipboard's primary clip.
        activity.findViewById(R.id.btn_paste_password).performClick();
        assertEquals("secret", text(R.id.et_password));
        activity.findViewById(R.id.btn_sign_in).performClick();
        // A successful sign-in returns to settings, stores the password and marks the app as
        // logged in.
        waitFor(() -> AppTest.shown(activity) instanceof SettingsFragment);
        assertTrue(App.isLoggedIn);
        assertEquals("secret", SharedPreferencesHelper.getPassword());
        assertEquals("secret", text(R.id.et_password));
    }

    @Test
    public void loginScreenNotNowStoresNothingAndLinksOpenPages() throws Exception {
        activity.findViewById(R.id.tv_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("", "user@example.com"));
        activity.findViewById(R.id.btn_paste_email).performClick();
        assertEquals("user@example.com", text(R.id.et_login));
        // The account and forgot-password links open ACTION_VIEW pages at Server.Address plus
        // /signup and /forgot.
        activity.findViewById(R.id.tv_create_account).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(Uri.parse(Server.Address + "/signup"), page.getData());
        activity.findViewById(R.id.tv_forgot_pwd).performClick();
        assertEquals(Uri.parse(Server.Address + "/forgot"), shadowOf(activity).getNextStartedActivity().getData());

        ((EditText) activity.findViewById(R.id.et_password)).setText("secret");
        activity.findViewById(R.id.btn_sign_in).performClick();
        // "Not now" is clicked before the sign-in answer arrives. After two seconds and an idle,
        // settings is shown and no email was stored.
        activity.findViewById(R.id.btn_not_now).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(2000);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppTest.shown(activity) instanceof SettingsFragment);
        assertEquals("", SharedPreferencesHelper.getEmail());
    }
}
