/*
 * Robolectric tests that run the Analyzer of a created MService on short videos written with
 * OpenCV, then check its answers through Result and Get, the log lines and the queue database.
 * setUp writes a known Config, creates the service and stops its analyzer, so each test queues its
 * files before calling Start. waitFor drives the main looper until a condition holds.
 */
package com.garvirio.motiondetector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.videoio.VideoWriter;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class AnalysisTest {
    /**
     * The names follow the form MService gives its recordings, which filename2title turns into
     * titles.
     */
    static final String PERSON = "VID-2026-03-01-10-20-30.mp4";
    static final String EMPTY = "VID-2026-03-01-10-21-00.mp4";
    private ServiceController<MService> service;

    /** A video in the app's video folder: seconds of 10 frames each, of a standing person or of a grey wall. */
    static String video(String name, boolean person, int seconds) {
        new File(App.getPathVideo()).mkdirs();
        // The person frame is read from a sample image; the other frame is 640x480 of uniform grey
        // 128.
        Mat image = person ? Imgcodecs.imread("/usr/share/doc/opencv-doc/examples/data/basketball1.png")
                : new Mat(480, 640, CvType.CV_8UC3, new Scalar(128, 128, 128));
        VideoWriter writer = new VideoWriter(App.getPathVideo() + name, VideoWriter.fourcc('m', 'p', '4', 'v'), 10, image.size());
        // At 10 frames a second, 1 second gives 10 frames and 20 seconds gives 200, long enough
        // for a stop to land in the middle of the analysis.
        for (int i = 0; i < seconds * 10; i++)
            writer.write(image);
        writer.release();
        return name;
    }

    /** Runs the main looper, so that the log lines come in, until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 600 rounds of 100 ms, about a minute, before the test fails and prints the whole
        // log.
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            Thread.sleep(100);
        }
        fail("timed out; log:\n" + LogFragment.lines);
    }

    @Before
    public void setUp() {
        LogFragment.lines.setLength(0);
        Config.IsObjectDetection = false;
        Config.PersonPerPeriod = 2;
        Config.PersonProbability = 0.5f;
        Config.Write();
        App.reset();
        service = Robolectric.buildService(MService.class).create();
        // Stopped here so that no analysis begins until a test has queued its files and calls
        // Start.
        MService.Analyzer.StopDeferred();
    }

    static Database database() {
        // A second Database on the service's analyzer.db, for reading the queues directly.
        Database db = new Database();
        db.Init(App.getPathData() + "analyzer.db");
        return db;
    }

    @Test
    public void withoutObjectDetectionFileIsOfferedUnidentified() throws Exception {
        MService.Analyzer.Update(video(EMPTY, false, 1));
        MService.Analyzer.Start();
        waitFor(() -> MService.Analyzer.Get() != null);
        // The title comes from the timestamp in the name; with object detection off, the detected
        // class reads "Unidentified object".
        assertEquals("10:21:00 01 March 2026, Detected: Unidentified object",
                AService.filename2title(EMPTY, MService.Analyzer.Result(EMPTY)));
    }

    @Test
    public void analysisFindsThePersonAndQueuesBothInOrder() throws Exception {
        Config.IsObjectDetection = true;
        MService.Analyzer.Update(video(PERSON, true, 1));
        MService.Analyzer.Update(video(EMPTY, false, 1));
        // This name is never written to disk.
        MService.Analyzer.Update("VID-2026-03-01-10-22-00.mp4");
        // A stop asked while no analysis runs leaves the next one alone: it begins once.
        MService.Analyzer.StopImmediate();
        MService.Analyzer.Start();
        waitFor(() -> LogFragment.lines.toString().contains("Analysis stopped " + EMPTY));
        String log = LogFragment.lines.toString();
        // The first and last index agree only for a single "started" line, and the next assertion
        // proves that the line is there.
        assertEquals(log.indexOf("Analysis started " + PERSON), log.lastIndexOf("Analysis started " + PERSON));
        assertTrue(LogFragment.lines.toString().contains("Analysis started " + PERSON + "\nAnalysis stopped " + PERSON + "\nperson\n"));
        assertTrue(LogFragment.lines.toString().contains("Analysis stopped " + EMPTY + "\nnothing\n"));
        assertEquals("person", MService.Analyzer.Result(PERSON));
        // A video without a person gets an empty result, which still queues it for upload.
        assertEquals("", MService.Analyzer.Result(EMPTY));
        // Get gives the oldest analysed file, so the person video comes before the empty one.
        assertEquals(PERSON, MService.Analyzer.Get());
        MService.Analyzer.Remove(PERSON);
        assertEquals(EMPTY, MService.Analyzer.Get());
        // The file missing from disk has left the analysis queue.
        waitFor(() -> database().GetAnalysisFilename() == null);
    }

    @Test
    public void personNeedsPerPeriodFramesOfProbability() throws Exception {
        Config.IsObjectDetection = true;
        // One second of the person video gives no person at 5 frames per period and none at 4
        // frames with probability 0.8, but gives "person" at 4 frames with probability 0.6.
        Config.PersonPerPeriod = 5;
        Config.Write();
        App.reset();
        MService.Analyzer.Update(video(PERSON, true, 1));
        MService.Analyzer.Start();
        waitFor(() -> MService.Analyzer.Get() != null);
        assertEquals("", MService.Analyzer.Result(PERSON));
        MService.Analyzer.Remove(PERSON);

        Config.PersonPerPeriod = 4;
        Config.PersonProbability = 0.8f;
        Config.Write();
        App.reset();
        // Here the EMPTY name holds a person video; the analyzer started above is still running,
        // so no further Start is needed.
        MService.Analyzer.Update(video(EMPTY, true, 1));
        waitFor(() -> MService.Analyzer.Get() != null);
        assertEquals("", MService.Analyzer.Result(EMPTY));
        MService.Analyzer.Remove(EMPTY);

        Config.PersonProbability = 0.6f;
        Config.Write();
        App.reset();
        MService.Analyzer.Update(video(PERSON, true, 1));
        waitFor(() -> MService.Analyzer.Get() != null);
        assertEquals("person", MService.Analyzer.Result(PERSON));
    }

    @Test
    public void stoppingTheServiceStopsAnalysisAndKeepsTheFile() throws Exception {
        Config.IsObjectDetection = true;
        MService.Analyzer.Update(video(PERSON, true, 20));
        MService.Analyzer.Start();
        waitFor(() -> LogFragment.lines.toString().contains("Analysis started " + PERSON));
        // Destroying the service during the 20 s analysis stops it without a result: the file
        // stays in the analysis queue and nothing waits for upload.
        service.destroy();
        Thread.sleep(500);
        assertEquals(PERSON, database().GetAnalysisFilename());
        assertNull(database().GetSendingFilename());

        // A new service starts its Analyzer, which picks up the kept file and finishes it.
        service = Robolectric.buildService(MService.class).create();
        waitFor(() -> MService.Analyzer.Get() != null);
        assertEquals("person", MService.Analyzer.Result(PERSON));
    }
}
