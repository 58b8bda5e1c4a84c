/*
 * Runs AService against a stub server twice, once with a wrong password and once with the server
 * already stopped. Each test waits until LogFragment.lines holds the matching login failure.
 * Server.Address is pointed at the server's port before the service starts, and each test ends the
 * service with UploadTest.stop, which waits for the worker to log its stop.
 */
package com.garvirio.motiondetector;

import static com.garvirio.motiondetector.AnalysisTest.waitFor;
import static org.junit.Assert.assertFalse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import stubserver.StubServer;

/** The upload service's login, refused or without a server: it never holds a token here. */
@RunWith(RobolectricTestRunner.class)
public class LoginRefusalTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void wrongPasswordIsLoggedWithTheServersMessage() throws Exception {
        // The account is given as email, password and tariff separated by colons; the stored
        // password below does not match it.
        StubServer server = new StubServer(0, folder.getRoot(), "user@example.com:secret:Premium");
        Server.Address = "http://localhost:" + server.getPort();
        SharedPreferencesHelper.setEmail("user@example.com");
        SharedPreferencesHelper.setPassword("wrong");
        ServiceController<AService> upload = UploadTest.startUpload();
        // The log line carries the server's own message after the "User not logged" prefix.
        waitFor(() -> LogFragment.lines.toString().contains("User not logged: Wrong email or password"));
        assertFalse(App.isLoggedIn);
        UploadTest.stop(upload);
        server.stop();
    }

    @Test
    public void noServerIsNetworkError() throws Exception {
        StubServer server = new StubServer(0, folder.getRoot());
        Server.Address = "http://localhost:" + server.getPort();
        // The server is stopped right after its port is taken, so the address points at a closed
        // port. The login then fails as a network error, not as a refusal.
        server.stop();
        SharedPreferencesHelper.setEmail("user@example.com");
        ServiceController<AService> upload = UploadTest.startUpload();
        waitFor(() -> LogFragment.lines.toString().contains("Network error"));
        UploadTest.stop(upload);
    }
}
