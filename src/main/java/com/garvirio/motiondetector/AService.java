/*
 * Runs a background worker that, every 5 seconds, logs the user in with the stored credentials,
 * resolves a device token and camera id on the server, then uploads one video taken from the
 * analyzer's sending queue. Session state (tokens, user id, tariff, camera id, token lifetime and
 * expiry) lives in static fields, so the UI can read it through isStarted, isLogged and getTariff.
 * onStartCommand resets the camera id and lifetime to -1 and sets started before the worker runs.
 * onDestroy clears started, and the worker checks that flag at the top of each pass. Each pass
 * runs its stages in order (lifetime, login, camera, upload), and a stage only runs once the
 * stages before it hold a value.
 */
package com.garvirio.motiondetector;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Pair;

import androidx.annotation.Nullable;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class AService extends Service {
    /**
     * Set true in onStartCommand and false in onDestroy; the worker returns when it finds it false
     * at the start of a pass.
     */
    private static boolean started;
    private static String uToken;
    private static String dToken;
    /**
     * Appended to every server file name by filename2serverfilename.
     */
    private static Integer uId;
    private static String tariff;
    /**
     * -1 means no camera is resolved yet; the camera stage runs only while it is -1.
     */
    private static int idCamera;
    /**
     * -1 means the token lifetime in seconds has not been fetched yet.
     */
    private static Integer utokSeconds;
    /**
     * Moment the current user token expires, computed at login.
     */
    private static Date utokDate;

    /**
     * Each pass runs inside the lock, then sleeps 5 s outside it, so the stop flag is seen at most
     * about 5 s after the current pass ends.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            Pair<String, JSONObject> token;
            Pair<Integer, JSONObject> id;
            Pair<JSONObject, JSONObject> user;
            Pair<List<Integer>, JSONObject> devs;
            Pair<Integer, JSONObject> file;
            Pair<Boolean, JSONObject> upload;
            while (true) {
                synchronized (this) {
                    if (!started) {
                        App.Log("Uploading stopped");
                        return;
                    }

                    // The lifetime stays -1 after a network or JSON failure and is requested again
                    // on the next pass.
                    if (utokSeconds == -1) {
                        try {
                            // token lifetime comes as a date-time string, only hh:mm:ss is used
                            String str = Server.GetTokenConfig().second.getJSONObject("data").getString("uTokenExp");
                            // For a value whose time part is "02:30:15", characters 11-13, 14-16
                            // and 17-19 give 2*3600 + 30*60 + 15 = 9015 seconds.
                            utokSeconds = Integer.valueOf(str.substring(11, 13)) * 3600 +
                                    Integer.valueOf(str.substring(14, 16)) * 60 +
                                    Integer.valueOf(str.substring(17, 19));
                        } catch (IOException | JSONException e) {
                            App.Log("Network error");
                        }
                    }

                    // The token is dropped 10 s before it expires; with a 3600 s lifetime, the
                    // next login happens after 3590 s.
                    if (uToken != null && new Date().getTime() + 10000 > utokDate.getTime()) {
                        uToken = null;
                    }

                    // With no stored email, the login step is skipped and the loop keeps idling.
                    if (uToken == null && !SharedPreferencesHelper.getEmail().isEmpty()) {
                        try {
                            token = Server.GetUserToken(SharedPreferencesHelper.getEmail(), SharedPreferencesHelper.getPassword());
                            if (token.first != null) {
                                uToken = token.first;
                                utokDate = new Date();
                                // If the lifetime is still -1 here, the expiry lands 1 s in the
                                // past, and the next pass logs in again.
                                utokDate.setTime(utokDate.getTime() + utokSeconds * 1000);
                                user = Server.GetUser(uToken);
                                if (user.first != null) {
                                    uId = user.first.getInt("id");
                                    tariff = user.first.getJSONObject("userTariff")
                                            .getJSONObject("tariffInfo").getString("title");
                                    App.Log("User logged");
                                    App.isLoggedIn = true;
                                } else {
                                    // Files are named with the user's id: without it, the login is
                                    // tried again on the next pass.
                                    uToken = null;
                                    App.Log("User not logged: " + user.second.getString("messageString"));
                                }
                            } else {
                                App.Log("User not logged: " + token.second.getString("messageString"));
                                App.isLoggedIn = false;
                            }
                            // Posted whatever the login outcome, so the screen reflects success or
                            // failure.
                            App.updateCameraFragment();
                        } catch (IOException | JSONException e) {
                            App.Log("Network error");
                        }
                    }

                    // Runs only while logged in and without a camera, including after an upload
                    // resets idCamera.
                    if (uToken != null && idCamera == -1) {
                        try {
                            // Cleared first so that a failed device-token request skips the rest
                            // of this stage.
                            dToken = null;
                            token = Server.GetDeviceToken(App.getGuidDevice());
                            if (token.first != null)
                                dToken = token.first;
                            if (uToken != null && dToken != null) {
                                devs = Server.GetDeviceCameras(uToken, dToken);
                                // A null camera list leads to registering and linking the device;
                                // idCamera stays -1, so camera registration below runs in the same
                                // pass.
                                if (devs.first == null) {
                                    id = Server.RegisterDevice(dToken);
                                    if (id.first == -1)
                                        App.Log("Device was registered to another user, uploading is not possible");
                                    Server.LinkDevice(uToken, dToken);
                                } else {
                                    // An empty list leaves idCamera at -1, which also leads to
                                    // registration below.
                                    if (devs.first.size() > 0)
                                        idCamera = devs.first.get(0);
                                }

                                if (idCamera == -1) {
                                    // Up to 10 tries, each with a random port from 1 to
                                    // Integer.MAX_VALUE. Message code 4202 retries with a new
                                    // port; any other failure ends the loop.
                                    for (int i = 0; i < 10; i++) {
                                        int port = new Random().nextInt(Integer.MAX_VALUE) + 1;
                                        id = Server.RegisterCamera(uToken, dToken, port);
                                        if (id.first > 0) {
                                            idCamera = id.first;
                                            break;
                                        } else {
                                            if (id.second.getInt("message") == 4202)
                                                continue;
                                            else
                                                break;
                                        }
                                    }
                                }
                            }
                        } catch (IOException | JSONException e) {
                            App.Log("Network error");
                        }
                    }

                    // Uploads at most one file per pass, and only while the motion service runs.
                    if (uToken != null && idCamera != -1 && MService.isStarted()) {
                        String filename = MService.Analyzer.Get();
                        if (filename != null) {
                            try {
                                String filepath = App.getPathVideo() + filename;
                                File videofile = new File(filepath);
                                // A queued name whose file is gone is dropped from the queue
                                // without contacting the server.
                                if (!videofile.exists()) {
                                    MService.Analyzer.Remove(filename);
                                } else {
                                    // The title comes from the file name and its detection result;
                                    // the stored name carries the user id.
                                    file = Server.RegisterFile(uToken, idCamera,
                                            filename2title(filename, MService.Analyzer.Result(filename)),
                                            filename2serverfilename(filename, uId),
                                            (int)videofile.length());
                                    if (file.first > 0) {
                                        upload = Server.UploadFile(uToken, file.first, filepath, filename2serverfilename(filename, uId));
                                        // A failed upload keeps the file queued, to be registered
                                        // and sent again on the next pass.
                                        if (!upload.first) {
                                            App.Log(upload.second.getString("messageString"));
                                        } else {
                                            MService.Analyzer.Remove(filename);
                                            if (Config.DeleteVideoAfterUpload)
                                                videofile.delete();
                                            App.Log("Uploaded\n" + filename2serverfilename(filename, uId));
                                        }
                                    } else {
                                        App.Log(file.second.getString("messageString"));
                                        // Code 5202 dequeues the file as if it had been sent. Any
                                        // other registration failure resets idCamera, so the next
                                        // pass resolves the camera again.
                                        if (file.second.getInt("message") == 5202) {
                                            MService.Analyzer.Remove(filename);
                                            if (Config.DeleteVideoAfterUpload)
                                                videofile.delete();
                                        } else {
                                            idCamera = -1;
                                        }
                                    }
                                }
                            } catch (IOException | JSONException e) {
                                App.Log("Network error");
                            }
                        }
                    }
                }
                try {
                    // An interrupt is only printed; the loop goes on.
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    public static boolean isStarted() { return started; }
    public static boolean isLogged() { return uToken != null; }
    public static String getTariff() { return tariff; }

    public AService() {
        super();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start command resets the camera and lifetime, so both are fetched again, and every
        // start command starts another worker thread.
        started = true;
        idCamera = -1;
        utokSeconds = -1;
        App.Log("Uploading started");
        // The worker starts last: it reads started and utokSeconds at once.
        new Thread(runnable).start();
        // START_STICKY lets the system recreate the service after killing it.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The worker ends at the start of its next pass; a pass already running completes.
        started = false;
    }

    /**
     * Expects a name whose fields 1 to 6, split on '-', are year, month, day, hour, minute and
     * second. A month field of "03" gives index 2, which is "March". An empty objects string
     * becomes "Unidentified object".
     */
    public static String filename2title(String videofilename, String objects) {
        final String[] months = {
            "January", "February", "March", "April", "May", "June",
            "July", "August", "September", "October", "November", "December"
        };
        // Only the text before the first dot is split.
        String[] arr = videofilename.split("\\.")[0].split("-");
        String Y = arr[1];
        String M = months[Integer.valueOf(arr[2]) - 1];
        String D = arr[3];
        String h = arr[4];
        String m = arr[5];
        String s = arr[6];
        return h + ":" + m + ":" + s + " " + D + " " + M + " " + Y + ", Detected: " + (objects.isEmpty() ? "Unidentified object" : objects);
     }

     /**
      * Inserts "-" and the id before the extension: "a.mp4" with id 42 gives "a-42.mp4"; only the
      * first two dot-separated parts are kept.
      */
     public static String filename2serverfilename(String videofilename, Integer id) {
        String[] arr = videofilename.split("\\.");
        return arr[0] + "-" + id.toString() + "." + arr[1];
     }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }
}
