/*
 * The main screen, with three switches: motion detection (MService), object detection and video
 * upload (AService). Each switch writes its flag to Config and, where needed, starts or stops a
 * service. Starting detection needs the overlay permission; without it, the system settings screen
 * is opened instead. The static instance is set while the view exists, so that App's handler can
 * call updateState when the uploader's login state changes. updateState shows the state and tariff
 * from AService, and enables the upload switch only when App.isLoggedIn is set.
 */
package com.garvirio.motiondetector;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

public class CameraFragment extends Fragment {
    public static CameraFragment instance;
    private TextView tvState;
    private TextView tvTariffHeader;
    private TextView tvTariff;
    private TextView tvUploadVideo;
    private TextView tvWifi2;
    private TextView tvIp;
    private SwitchCompat swCamera;
    private SwitchCompat swDetectObjects;
    private SwitchCompat swUploadVideo;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Checked on every view creation, so the detection service restarts when the config asks
        // for it.
        if (Config.IsDetection && !MService.isStarted()) {
            if (Settings.canDrawOverlays(getActivity())) {
                getActivity().startService(new Intent(getActivity(), MService.class));
            } else {
                Toast.makeText(getContext(), R.string.system_alert_required, Toast.LENGTH_SHORT).show();
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + App.PackageName)), 1);
            }
        }
        return inflater.inflate(R.layout.fragment_camera, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Published so that App.updateCameraFragment can reach the live views.
        instance = this;
        ((MainActivity)getActivity()).isCameraFragmentShown = true;

        swCamera = view.findViewById(R.id.sw_camera);
        swCamera.setTextOn("On");
        swCamera.setTextOff("Off");
        swCamera.setShowText(true);

        swDetectObjects = view.findViewById(R.id.sw_detect_objects);
        swDetectObjects.setTextOn("On");
        swDetectObjects.setTextOff("Off");
        swDetectObjects.setShowText(true);

        swUploadVideo = view.findViewById(R.id.sw_upload_video);
        swUploadVideo.setTextOn("On");
        swUploadVideo.setTextOff("Off");
        swUploadVideo.setShowText(true);

        tvUploadVideo = view.findViewById(R.id.tv_upload_video);
        tvState = view.findViewById(R.id.tv_state);
        tvTariffHeader = view.findViewById(R.id.tv_tariff_header);
        tvTariff = view.findViewById(R.id.tv_tariff);
        tvIp = view.findViewById(R.id.tv_ip);
        tvWifi2 = view.findViewById(R.id.tv_wifi_2);

        initListeners();
    }

    @Override
    public void onDestroyView() {
        // Cleared before the views go away, so the handler stops touching them.
        instance = null;
        ((MainActivity)getActivity()).isCameraFragmentShown = false;
        super.onDestroyView();
    }

    /**
     * Also called again after an upload toggle. setChecked then runs with the earlier listener
     * still attached, and the value comparisons keep that from writing Config again.
     */
    private void initListeners() {
        swCamera.setChecked(Config.IsDetection);
        swCamera.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Config is written only on a real change.
            if (isChecked != Config.IsDetection) {
                Config.IsDetection = isChecked;
                Config.Write();
            }

            // Evaluated on every toggle, so switching detection on while the service is already
            // running does nothing.
            if (Config.IsDetection && !MService.isStarted()) {
                if (Settings.canDrawOverlays(getActivity())) {
                    getActivity().startService(new Intent(getActivity(), MService.class));
                } else {
                    Toast.makeText(getContext(), R.string.system_alert_required, Toast.LENGTH_SHORT).show();
                    startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + App.PackageName)), 1);
                }
            }
            // Switching detection off stops the service if it runs.
            if (!Config.IsDetection && MService.isStarted()) {
                getActivity().stopService(new Intent(getActivity(), MService.class));
            }
        });

        swDetectObjects.setChecked(Config.IsObjectDetection);
        swDetectObjects.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked != Config.IsObjectDetection) {
                Config.IsObjectDetection = isChecked;
                Config.Write();
            }
        });

        swUploadVideo.setChecked(Config.IsUpload);
        swUploadVideo.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked != Config.IsUpload) {
                Config.IsUpload = isChecked;
                Config.Write();
                // Service start is asynchronous and started is set in onStartCommand. Rebuilding
                // the listeners 1 second later lets the switches and state read the updated flag,
                // unless the screen has gone by then.
                if (Config.IsUpload && !AService.isStarted()) {
                    getActivity().startService(new Intent(getActivity(), AService.class));
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getView() != null)
                                initListeners();
                        }
                    }, 1000);
                }
                // started is cleared in the service's onDestroy, which the delayed refresh then
                // reads.
                if (!Config.IsUpload && AService.isStarted()) {
                    getActivity().stopService(new Intent(getActivity(), AService.class));
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getView() != null)
                                initListeners();
                        }
                    }, 1000);
                }
            }
        });

        updateState();

        NetworkType networkType = ((MainActivity)getActivity()).getNetworkType();
        // Shows whether the activity reports a Wi-Fi connection.
        tvWifi2.setText(networkType == NetworkType.WIFI ? R.string.wifi_on : R.string.wifi_off);
        // Shows the first IPv4 address, or only "IP: " when none is found.
        tvIp.setText("IP: " + App.getIPAddress(true));
    }

    /**
     * Reads static state only, so it is called both from the handler and after listener setup.
     */
    public void updateState() {
        String text;
        // Active needs both a running upload service and a held user token.
        if (AService.isStarted() && AService.isLogged()) {
            text = getContext().getResources().getString(R.string.state_active);
            tvTariffHeader.setVisibility(View.VISIBLE);
            tvTariff.setVisibility(View.VISIBLE);
            tvTariff.setText(AService.getTariff());
        } else {
            text = getContext().getResources().getString(R.string.state_not_logged_in);
            tvTariffHeader.setVisibility(View.GONE);
            tvTariff.setVisibility(View.GONE);
        }

        // Follows App.isLoggedIn, which the uploader sets on login success or token failure, not
        // isLogged.
        if(App.isLoggedIn) {
            tvUploadVideo.setTextColor(Color.BLACK);
            swUploadVideo.setEnabled(true);
        } else {
            tvUploadVideo.setTextColor(getContext().getResources().getColor(R.color.light_gray_2));
            swUploadVideo.setEnabled(false);
        }

        // the last 7 characters of the state text link to the log screen
        SpannableString spanStr = new SpannableString(text);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // Tapping the link navigates the main nav host to the log destination.
                NavHostFragment navHostFragment = (NavHostFragment)getActivity().getSupportFragmentManager().findFragmentById(R.id.nav_host_main);
                navHostFragment.getNavController().navigate(R.id.nav_log);
            }
        };
        int len = text.length();
        spanStr.setSpan(clickableSpan, len - 7, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvState.setText(spanStr);
        tvState.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
