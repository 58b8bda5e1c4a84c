/*
 * Sets up process-wide state when the app starts: a device id, data and video paths, the
 * configuration, the native library and the audio manager, each exposed through static getters.
 * The native methods come from the "motiondetector" library, loaded in the static initializer
 * before any of them can run. Log and updateCameraFragment let worker threads hand work to
 * Handlers, which run it on the thread they are bound to.
 */
package com.garvirio.motiondetector;

import android.app.Application;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class App extends Application {
    private static App instance;
    public static boolean IsBackground;
    public static String PackageName;
    public static boolean isLoggedIn;
    private static String guidDevice;
    private static String pathData;
    private static String pathVideo;
    private static AudioManager audioManager;

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new AppLifecycleTracker());
        instance = this;
        // Name-based UUIDs are deterministic, so the same ANDROID_ID always yields the same device
        // id.
        guidDevice = guidDevice();
        // The trailing separator lets callers append a bare file name.
        pathData = getApplicationContext().getFilesDir().getAbsolutePath() + File.separator;
        pathVideo = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "DCIM" + File.separator + "Camera" + File.separator;
        // Config must be initialised first, because the native init receives the config file path
        // built from pathData.
        Config.Init(pathData);
        init(getResources().getAssets(), pathData + Config.CONFIGFILENAME, pathVideo);
        audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
    }

    public String guidDevice() {
        final String androidId = Settings.Secure.getString(
                getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        UUID uuid = null;
        try {
            // Only an unsupported charset name throws here.
            uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return uuid.toString();
    }

    /**
     * Returns the first non-loopback address of the requested family, in interface enumeration
     * order. An address without ':' counts as IPv4. Any exception, or no match, gives "".
     */
    public static String getIPAddress(boolean useIPv4) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();
                        boolean isIPv4 = sAddr.indexOf(':') < 0;

                        if (useIPv4) {
                            if (isIPv4)
                                return sAddr;
                        } else {
                            if (!isIPv4) {
                                int delim = sAddr.indexOf('%'); // drop ip6 zone suffix
                                // "fe80::1%wlan0" becomes "FE80::1".
                                return delim < 0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) { }
        return "";
    }

    public static App getInstance() { return instance; }
    public static String getGuidDevice() { return guidDevice; }
    public static String getPathData() { return pathData; }
    public static String getPathVideo() { return pathVideo; }
    /**
     * Mutes only the system stream.
     */
    public static void SoundOff() { audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, true); }
    public static void SoundOn() { audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, false); }

    public native static void init(AssetManager assetManager, String cfgfile, String videopath);
    public native static void uninit();
    public native static String analyse(String videofile);
    public native static void reset();
    public native static void stopanalysis();
    public native static boolean detect(long addrMatRgba);

    /**
     * The no-argument Handler binds to the looper of the thread that initialises the class.
     */
    private static Handler logHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LogFragment.Log((String)msg.obj);
        }
    };

    private static Handler cameraHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The fragment may have no view at this moment, so the null check guards the update.
            if(CameraFragment.instance != null)
                CameraFragment.instance.updateState();
        }
    };
    /**
     * Callable from worker threads; the text is shown later, on the handler's thread.
     */
    public static void Log(String msg) {
        Message message = new Message();
        message.obj = msg;
        logHandler.sendMessage(message);
    }

    public static void updateCameraFragment() {
        Message message = new Message();
        // The handler ignores obj; the message only triggers updateState.
        message.obj = "logged";
        cameraHandler.sendMessage(message);
    }

    static {
        // Runs when the class is initialised, before any native method can be called.
        System.loadLibrary("motiondetector");
    }
}
