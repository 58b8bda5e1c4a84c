/*
 * Sets App.PackageName and shows the layout whose footer tabs drive the host's NavController. It
 * also asks for camera, audio and storage permissions and starts AService when uploads are stored
 * as on. getNetworkType classifies the active network.
 */
package com.garvirio.motiondetector;

import android.Manifest;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.garvirio.motiondetector.databinding.ActivityMainBinding;

/**
 * Hosts the screens under the header and the footer tabs, which switch between the camera and
 * settings screens.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * A tab click navigates only while the matching flag is false; both flags start false.
     */
    public boolean isCameraFragmentShown;
    public boolean isSettingsFragmentShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.PackageName = getPackageName();
        ActivityMainBinding binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        NavController navController = ((NavHostFragment) getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_main)).getNavController();
        binding.tvCamera.setOnClickListener(v -> {
            if (!isCameraFragmentShown)
                navController.navigate(R.id.nav_camera);
        });
        binding.tvSettings.setOnClickListener(v -> {
            if (!isSettingsFragmentShown)
                navController.navigate(R.id.nav_settings);
        });

        // The request is asynchronous, so the lines below run before the user answers.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        // The upload switch stays disabled until a login, so a stored IsUpload starts the service here.
        if (Config.IsUpload && !AService.isStarted())
            startService(new Intent(this, AService.class));
    }

    public NetworkType getNetworkType() {
        NetworkInfo info = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network, or one that is not connected, counts as NONE; Wi-Fi is WIFI, and
        // every other type, mobile included, is OTHER.
        if (info == null || !info.isConnected())
            return NetworkType.NONE;
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NetworkType.WIFI : NetworkType.OTHER;
    }
}
