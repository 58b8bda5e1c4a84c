/*
 * Tests AService's upload against one stub server shared by the whole class, reached through a
 * local HttpServer proxy. The proxy refuses the first request to /camera/register, /user and
 * /file/upload and forwards everything else. Methods run in name order because server state
 * persists: a_ logs in, registers and uploads, and b_ reuses that registration and those uploads.
 * setUp points Server.Address at the proxy, stores the credentials and clears the log. startUpload
 * and stop bracket each service run, and calls counts requests per path across the class.
 */
package com.garvirio.motiondetector;

import static com.garvirio.motiondetector.AnalysisTest.EMPTY;
import static com.garvirio.motiondetector.AnalysisTest.PERSON;
import static com.garvirio.motiondetector.AnalysisTest.video;
import static com.garvirio.motiondetector.AnalysisTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import stubserver.StubServer;

/** One server for the class, as for the app: the device and its camera stay registered. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class UploadTest {
    private static final TemporaryFolder folder = new TemporaryFolder();
    private static StubServer server;
    private static HttpServer proxy;
    /**
     * Written on the proxy's handler thread and read from the test thread, hence the concurrent
     * map; never cleared, so counts span both tests.
     */
    private static final Map<String, Integer> calls = new ConcurrentHashMap<>();

    /** The stand-in behind a proxy that refuses the first camera registration, user and upload. */
    @BeforeClass
    public static void startServer() throws Exception {
        folder.create();
        server = new StubServer(0, folder.newFolder("uploads"), "user@example.com:secret:Premium");
        proxy = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        proxy.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            String path = exchange.getRequestURI().getPath();
            // merge returns the new count, so 1 marks the first request to a path. Only those
            // three paths are refused on their first call; a first call to any other path is
            // forwarded.
            if (calls.merge(path, 1, Integer::sum) == 1 && path.matches("/camera/register|/user|/file/upload"))
                body = null;
            else {
                // Forwards to the stub with the same path and query. The request is always sent as
                // POST, with the client's body and content type.
                URL url = new URL("http://localhost:" + server.getPort() + exchange.getRequestURI());
                HttpURLConnection c = (HttpURLConnection) url.openConnection();
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", exchange.getRequestHeaders().getFirst("Content-Type"));
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body);
                }
                try (InputStream in = c.getInputStream()) {
                    body = in.readAllBytes();
                }
            }
            if (body == null)
                body = ("{\"message\":4202,\"messageString\":\"Refused " + path + "\"}").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        proxy.start();
    }

    @AfterClass
    public static void stopServer() {
        proxy.stop(0);
        server.stop();
        folder.delete();
    }

    @Before
    public void setUp() {
        Server.Address = "http://localhost:" + proxy.getAddress().getPort();
        SharedPreferencesHelper.setEmail("user@example.com");
        SharedPreferencesHelper.setPassword("secret");
        // The log is shared static text, so it is cleared for each test.
        LogFragment.lines.setLength(0);
    }

    private static String log() {
        return LogFragment.lines.toString();
    }

    /** Starts AService as the system does; stop() ends it and waits for its worker to end. */
    static ServiceController<AService> startUpload() {
        // Creates the service and sends one start command with flags 0 and start id 1.
        return Robolectric.buildService(AService.class).create().startCommand(0, 1);
    }

    static void stop(ServiceController<AService> upload) throws InterruptedException {
        // Clearing first means waitFor matches this run's "Uploading stopped" and not an earlier
        // one.
        LogFragment.lines.setLength(0);
        upload.destroy();
        waitFor(() -> log().contains("Uploading stopped"));
    }

    @Test
    public void a_uploadsAnalysedFilesAfterLogin() throws Exception {
        MainActivity activity = AppTest.start();
        Config.IsObjectDetection = true;
        Robolectric.buildService(MService.class).create();
        // The video bytes are read before queuing because an uploaded file is deleted locally, as
        // checked below.
        byte[] person = Files.readAllBytes(new File(App.getPathVideo() + video(PERSON, true, 1)).toPath());
        byte[] empty = Files.readAllBytes(new File(App.getPathVideo() + video(EMPTY, false, 1)).toPath());
        MService.Analyzer.Update(PERSON);
        MService.Analyzer.Update(EMPTY);

        ServiceController<AService> upload = startUpload();
        waitFor(() -> log().contains("User logged"));
        assertTrue(log().startsWith("Uploading started\n"));
        // The first /user call was refused, logged with the proxy's message, and a retry logged
        // in.
        assertTrue(log().contains("User not logged: Refused /user\n"));
        assertTrue(App.isLoggedIn);
        TextView state = activity.findViewById(R.id.tv_state);
        assertEquals(activity.getString(R.string.state_active), state.getText().toString());
        // The tariff shown comes from the account in the server's user spec.
        assertEquals("Premium", ((TextView) activity.findViewById(R.id.tv_tariff)).getText().toString());

        File uploads = new File(folder.getRoot(), "uploads");
        File personOnServer = new File(uploads, AService.filename2serverfilename(PERSON, 1));
        File emptyOnServer = new File(uploads, AService.filename2serverfilename(EMPTY, 1));
        // Waits for the second file, by which time both are on the server and their contents can
        // be compared.
        waitFor(() -> emptyOnServer.exists() && log().contains("Uploaded\n" + emptyOnServer.getName()));
        assertArrayEquals(person, Files.readAllBytes(personOnServer.toPath()));
        assertArrayEquals(empty, Files.readAllBytes(emptyOnServer.toPath()));
        // The first upload was refused and the same file sent again.
        assertTrue(log().contains("Refused /file/upload\n"));
        assertTrue(log().contains("Uploaded\n" + personOnServer.getName()));
        // Registration took two calls: the refused first and the forwarded second.
        assertEquals(2, (int) calls.get("/camera/register"));
        assertNull(MService.Analyzer.Get());
        assertFalse(new File(App.getPathVideo() + PERSON).exists());
        stop(upload);
    }

    @Test
    public void b_refusedAndMissingFilesLeaveTheQueue() throws Exception {
        Config.IsObjectDetection = false;
        Robolectric.buildService(MService.class).create();
        MService.Analyzer.Update(video(PERSON, false, 1));
        MService.Analyzer.Update(video(EMPTY, false, 1));
        // With object detection off, the analysis queue in the database is waited on until it
        // holds no file name.
        waitFor(() -> AnalysisTest.database().GetAnalysisFilename() == null);
        // Deleting the local EMPTY file makes it a missing file when its turn comes.
        new File(App.getPathVideo() + EMPTY).delete();

        ServiceController<AService> upload = startUpload();
        waitFor(() -> MService.Analyzer.Get() == null);
        // PERSON was already uploaded by a_ to the same server, so it is refused as registered. It
        // is still deleted locally and leaves the queue, and nothing is logged as uploaded.
        assertTrue(log().contains("File is already registered"));
        assertFalse(new File(App.getPathVideo() + PERSON).exists());
        assertFalse(log().contains("Uploaded"));
        stop(upload);
    }
}
