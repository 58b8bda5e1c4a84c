/*
 * Runs while motion detection is on. onCreate starts the Analyzer, adds an untouchable overlay
 * holding the preview surface, and opens the camera with this class as its preview callback.
 * onPreviewFrame throttles the frames, converts each to RGBA for App.detect, and after enough
 * detections in a row startRecording hands the camera to a MediaRecorder. stopRecording, posted on
 * the handler, gives the camera back and queues the file. Detection pauses while recorder is
 * non-null.
 */
package com.garvirio.motiondetector;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.garvirio.motiondetector.databinding.FloatingViewBinding;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

/**
 * Motion detection service. It previews the camera into an overlay window, hands one frame every
 * DetectionPeriod ms to the native detector, records RecordDuration seconds of video after
 * DetectionCount detections in a row, and queues each recording for the Analyzer.
 */
public class MService extends Service implements Camera.PreviewCallback {
    public static Analyzer Analyzer;
    /**
     * Set in onCreate and cleared at the end of onDestroy; isStarted reads it.
     */
    private static boolean started;
    private WindowManager windowManager;
    private FloatingViewBinding binding;
    Camera camera;
    private int cameraId;
    MediaRecorder recorder;
    private String filename;
    private int frames;
    private int detections;
    /**
     * Uptime in ms before which preview frames are ignored.
     */
    private long nextDetection;
    /**
     * Created on the thread that constructs the service, so stopRecording runs there.
     */
    private Handler handler = new Handler();

    private Runnable stopRecording = new Runnable() {
        @Override
        public void run() {
            // Ends the file, frees the recorder and relocks the camera so that preview callbacks
            // resume here; only then is the name queued, so the Analyzer receives only finished
            // files.
            recorder.stop();
            recorder.release();
            recorder = null;
            camera.lock();
            Analyzer.Update(filename);
            App.Log("Recorded\n" + filename);
        }
    };

    public static boolean isStarted() { return started; }

    @Override
    public void onCreate() {
        super.onCreate();
        started = true;
        Analyzer = new Analyzer();
        Analyzer.Init(App.getPathVideo(), App.getPathData() + "analyzer.db");
        Analyzer.Start();

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        binding = FloatingViewBinding.inflate(LayoutInflater.from(this));
        windowManager.addView(binding.getRoot(), new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT));

        int facing = Config.UseFrontCamera ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        // The last camera with the wanted facing wins; if none matches, cameraId stays 0, the
        // first camera.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing)
                cameraId = i;
        }
        camera = Camera.open(cameraId);
        try {
            camera.setPreviewDisplay(binding.surfaceViewRecorder.getHolder());
        } catch (IOException e) {
            App.Log(e.getMessage());
        }
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Detection rests while recording; the first DetectionStartCount frames are skipped.
        if (recorder != null || frames++ < Config.DetectionStartCount)
            return;
        long now = SystemClock.uptimeMillis();
        if (now < nextDetection)
            return;
        // For example, with a period of 500 ms a frame at uptime 1000 is used and frames before
        // 1500 are dropped.
        nextDetection = now + Config.DetectionPeriod;

        Camera.Size size = camera.getParameters().getPreviewSize();
        // An NV21 frame is a full-size luminance plane followed by a half-height chroma plane, so
        // a 640x480 frame is 720 rows of 640 bytes.
        Mat yuv = new Mat(size.height * 3 / 2, size.width, CvType.CV_8UC1);
        yuv.put(0, 0, data);
        Mat rgba = new Mat();
        Imgproc.cvtColor(yuv, rgba, Imgproc.COLOR_YUV2RGBA_NV21);
        // The RGBA Mat is passed by its native address; both Mats are released right after, since
        // their pixel memory is native.
        boolean motion = App.detect(rgba.getNativeObjAddr());
        yuv.release();
        rgba.release();

        // Only consecutive detections count: with DetectionCount 3, the sequence motion, motion,
        // none, motion leaves 1. The counter restarts at 0 once recording begins.
        detections = motion ? detections + 1 : 0;
        if (detections >= Config.DetectionCount) {
            detections = 0;
            startRecording();
        }
    }

    /** Records into App.getPathVideo() under a name of the form prefix-YYYY-MM-DD-hh-mm-ss.mp4. */
    private void startRecording() {
        new File(App.getPathVideo()).mkdirs();
        filename = "VID-" + new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US).format(new Date()) + ".mp4";
        App.SoundOff();
        // MediaRecorder can use the camera only after it is unlocked, and its setters must run in
        // this order: sources, format, encoders, output, preview.
        camera.unlock();
        recorder = new MediaRecorder();
        recorder.setCamera(camera);
        recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        recorder.setOutputFile(App.getPathVideo() + filename);
        recorder.setPreviewDisplay(binding.surfaceViewRecorder.getHolder().getSurface());
        try {
            recorder.prepare();
            recorder.start();
            handler.postDelayed(stopRecording, Config.RecordDuration * 1000L);
        } catch (IOException e) {
            App.Log(e.getMessage());
            // If prepare fails, the recorder is freed and the camera relocked, so recorder is null
            // again and detection resumes.
            recorder.release();
            recorder = null;
            camera.lock();
        }
        App.SoundOn();
    }

    @Override
    public void onDestroy() {
        // A recording in progress has its scheduled stop cancelled and runs it at once, so the
        // file is finished and queued before the camera goes.
        if (recorder != null) {
            handler.removeCallbacks(stopRecording);
            stopRecording.run();
        }
        // The callback is removed before the camera is stopped and released, so no frame arrives
        // for a released camera.
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        windowManager.removeView(binding.getRoot());
        Analyzer.StopImmediate();
        started = false;
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    static {
        // OpenCV's Java classes, which turn each frame into the Mat that App.detect reads.
        System.loadLibrary(Core.NATIVE_LIBRARY_NAME);
    }
}
