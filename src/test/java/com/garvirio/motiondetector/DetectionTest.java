/*
 * Tests of MService's motion detection. The camera switch starts the service with an overlay
 * window and the chosen camera. Preview frames are pushed as NV21 byte arrays through the shadow
 * camera's callback until a recorder starts, and the native detector is exercised directly through
 * App.detect on OpenCV Mats. setUp grants overlay permission and resets the static start count and
 * sensitivity, which other tests change. feed advances the main looper by one detection period
 * before each frame and reports whether a recorder now exists.
 */
package com.garvirio.motiondetector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class DetectionTest {
    /**
     * Set by startService or buildService in each test; feed reads its camera and recorder.
     */
    private MService service;

    @Before
    public void setUp() {
        // Without this permission the camera switch does not start the service, as
        // CameraScreenTest shows.
        ShadowSettings.setCanDrawOverlays(true);
        Config.DetectionStartCount = 0;
        Config.DetectionSensitivity = 0.5f;
    }

    /** An NV21 frame of 640x480 with every pixel of this grey level, but the first share of rows. */
    static byte[] frame(int luma, int changedRows) {
        // NV21 size: 640*480 luma bytes plus half as many chroma bytes, 460800 in all.
        byte[] f = new byte[640 * 480 * 3 / 2];
        Arrays.fill(f, 0, 640 * 480, (byte) 128);
        // Overwrites the luma of the first changedRows rows. With 480 the whole frame takes the
        // new level; with 0 it stays uniform grey 128.
        Arrays.fill(f, 0, 640 * changedRows, (byte) luma);
        // Chroma is held at 128, so frames differ only in brightness.
        Arrays.fill(f, 640 * 480, f.length, (byte) 128);
        return f;
    }

    /** Feeds one frame a detection period after the last; true when it started a recording. */
    private boolean feed(int luma, int changedRows) {
        // The period of looper time passes first, so each frame falls in a new detection period.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Config.DetectionPeriod));
        shadowOf(service.camera).invokePreviewCallback(frame(luma, changedRows));
        return service.recorder != null;
    }

    private void startService() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MService.class.getName(), intent.getComponent().getClassName());
        // The intent recorded by the switch is passed to buildService, so the service is created
        // as the system would create it.
        service = Robolectric.buildService(MService.class, intent).create().get();
    }

    @Test
    public void switchStartsAndStopsServiceWithOverlayAndCamera() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        Config.UseFrontCamera = true;
        MainActivity activity = AppTest.start();
        activity.findViewById(R.id.sw_camera).performClick();
        startService();
        assertTrue(MService.isStarted());
        // Camera 1 is registered as front-facing and UseFrontCamera is true, so the service must
        // open id 1. The flag is reset on the next line so later tests use the back camera.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        Config.UseFrontCamera = false;
        ShadowWindowManagerImpl wm = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
        // The service adds a window containing surfaceViewRecorder; the test looks for it among
        // the views the shadow window manager holds.
        assertTrue(wm.getViews().stream().anyMatch(v -> v.findViewById(R.id.surfaceViewRecorder) != null));
        assertTrue(shadowOf(service.camera).isPreviewing());

        activity.findViewById(R.id.sw_camera).performClick();
        assertTrue(CameraScreenTest.cfg().contains("IsDetection = 0#"));
        assertEquals(MService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        // The camera is kept in a local before onDestroy so its release can be checked afterwards.
        // onDestroy is called by hand because the stop is only recorded.
        Camera camera = service.camera;
        service.onDestroy();
        assertTrue(shadowOf(camera).isReleased());
        assertFalse(wm.getViews().stream().anyMatch(v -> v.findViewById(R.id.surfaceViewRecorder) != null));
        assertFalse(MService.isStarted());
    }

    @Test
    public void changingFramesRecordAndQueueTheVideo() {
        AppTest.start();
        // Detection is stored as on, then the activity is started again so it starts the service
        // itself; startService picks up that intent.
        Config.IsDetection = true;
        Config.Write();
        AppTest.start();
        startService();
        MService.Analyzer.StopDeferred();
        // Three equal grey frames start nothing. The first change, to 250, does not start a
        // recording either; the second, to 10, does, with the start count of 0 from setUp.
        assertFalse(feed(128, 0));
        assertFalse(feed(128, 0));
        assertFalse(feed(128, 0));
        assertFalse(feed(250, 480));
        assertTrue(feed(10, 480));
        String path = shadowOf(service.recorder).getOutputPath();
        // The file goes under DCIM/Camera and is named by a timestamp of year, month, day, hour,
        // minute and second.
        assertTrue(path, path.matches(".*/DCIM/Camera/VID-\\d{4}-\\d\\d-\\d\\d-\\d\\d-\\d\\d-\\d\\d\\.mp4"));
        // After RecordDuration seconds of looper time the recorder is cleared. The database then
        // holds the video's path relative to App.getPathVideo().
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Config.RecordDuration));
        assertNull(service.recorder);
        Database db = new Database();
        db.Init(App.getPathData() + "analyzer.db");
        assertEquals(path.substring(App.getPathVideo().length()), db.GetAnalysisFilename());
        service.onDestroy();
    }

    @Test
    public void recordingNeedsStartCountThenConsecutiveDetections() {
        // With a start count of 2, four alternating frames start nothing, and the fifth repeats
        // 10, an unchanged frame. Only the seventh, after two more changes, starts the recording.
        Config.DetectionStartCount = 2;
        // Built without an intent, which is enough because frames are fed by hand.
        service = Robolectric.buildService(MService.class).create().get();
        MService.Analyzer.StopDeferred();
        assertFalse(feed(250, 480));
        assertFalse(feed(10, 480));
        assertFalse(feed(250, 480));
        assertFalse(feed(10, 480));
        assertFalse(feed(10, 480));
        assertFalse(feed(250, 480));
        assertTrue(feed(10, 480));
        service.onDestroy();
    }

    @Test
    public void higherSensitivityNeedsLessChange() {
        // The OpenCV native library must be loaded before any Mat is created.
        System.loadLibrary(Core.NATIVE_LIBRARY_NAME);
        Mat still = new Mat(480, 640, CvType.CV_8UC4, new Scalar(128, 128, 128, 255));
        Mat changed = still.clone();
        // Only the top 14 of 480 rows change, about 3 percent of the frame.
        changed.rowRange(0, 14).setTo(new Scalar(250, 250, 250, 255));
        // Clears the detector state so the still frame counts as a first frame.
        App.reset();
        assertFalse(App.detect(still.getNativeObjAddr()));
        // At the 0.5 sensitivity from setUp, the 14-row change is not reported.
        assertFalse(App.detect(changed.getNativeObjAddr()));
        // At the next start the native init reads the sensitivity from detector.cfg.
        Config.DetectionSensitivity = 0.9f;
        Config.Write();
        // Re-running onCreate makes the native init read the 0.9 sensitivity just written. The
        // same change is then reported, while the still frame still is not.
        App.getInstance().onCreate();
        assertFalse(App.detect(still.getNativeObjAddr()));
        assertTrue(App.detect(changed.getNativeObjAddr()));
    }
}
