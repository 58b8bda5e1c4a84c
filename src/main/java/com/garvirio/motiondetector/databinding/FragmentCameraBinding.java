/*
 * Gives typed access to fourteen views of the fragment_camera layout, all under a ConstraintLayout
 * root: two ImageViews, three SwitchCompat toggles and nine TextViews. The two inflate overloads
 * build the tree from the layout resource and pass it to bind, which is also the entry point for a
 * tree that already exists. bind fetches the views one at a time in a fixed order. The first id
 * that cannot be found ends the search and becomes an exception, so a binding is only returned
 * with every field set.
 */
package com.garvirio.motiondetector.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garvirio.motiondetector.R;

/**
 * Generada a partir de res/layout/fragment_camera.xml.
 */
public final class FragmentCameraBinding implements ViewBinding {
    /**
     * Kept private and reached through getRoot, which returns it with its ConstraintLayout type.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView icWifi;

    @NonNull
    public final ImageView ivCat;

    @NonNull
    public final SwitchCompat swCamera;

    @NonNull
    public final SwitchCompat swDetectObjects;

    @NonNull
    public final SwitchCompat swUploadVideo;

    @NonNull
    public final TextView tvDetectPrompt;

    @NonNull
    public final TextView tvIp;

    @NonNull
    public final TextView tvState;

    @NonNull
    public final TextView tvStateHeader;

    @NonNull
    public final TextView tvTariff;

    @NonNull
    public final TextView tvTariffHeader;

    @NonNull
    public final TextView tvUploadVideo;

    @NonNull
    public final TextView tvWifi;

    @NonNull
    public final TextView tvWifi2;

    /**
     * Private, so instances come only from bind, which passes fourteen views it has already
     * checked against null.
     */
    private FragmentCameraBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView icWifi,
            @NonNull ImageView ivCat, @NonNull SwitchCompat swCamera,
            @NonNull SwitchCompat swDetectObjects, @NonNull SwitchCompat swUploadVideo,
            @NonNull TextView tvDetectPrompt, @NonNull TextView tvIp, @NonNull TextView tvState,
            @NonNull TextView tvStateHeader, @NonNull TextView tvTariff,
            @NonNull TextView tvTariffHeader, @NonNull TextView tvUploadVideo,
            @NonNull TextView tvWifi, @NonNull TextView tvWifi2) {
        this.rootView = rootView;
        this.icWifi = icWifi;
        this.ivCat = ivCat;
        this.swCamera = swCamera;
        this.swDetectObjects = swDetectObjects;
        this.swUploadVideo = swUploadVideo;
        this.tvDetectPrompt = tvDetectPrompt;
        this.tvIp = tvIp;
        this.tvState = tvState;
        this.tvStateHeader = tvStateHeader;
        this.tvTariff = tvTariff;
        this.tvTariffHeader = tvTariffHeader;
        this.tvUploadVideo = tvUploadVideo;
        this.tvWifi = tvWifi;
        this.tvWifi2 = tvWifi2;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentCameraBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes no parent, so the root is neither attached nor given a parent's layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentCameraBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // When parent is non-null it only supplies layout params here. Attaching is done by
        // addView below, which needs parent to be non-null whenever attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_camera, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentCameraBinding bind(@NonNull View rootView) {
        int id;
        // The lookups run in alphabetical order of id and stop at the first null. If both tv_ip
        // and tv_wifi are absent, the break happens at tv_ip, the seventh lookup, so only tv_ip is
        // named in the exception.
        missingId: {
            id = R.id.ic_wifi;
            ImageView icWifi = ViewBindings.findChildViewById(rootView, id);
            if (icWifi == null) {
                break missingId;
            }

            id = R.id.iv_cat;
            ImageView ivCat = ViewBindings.findChildViewById(rootView, id);
            if (ivCat == null) {
                break missingId;
            }

            id = R.id.sw_camera;
            // Each typed local casts the generic lookup result. So a view of another class under
            // its id, such as a plain TextView at sw_camera, throws ClassCastException rather than
            // reaching the break.
            SwitchCompat swCamera = ViewBindings.findChildViewById(rootView, id);
            if (swCamera == null) {
                break missingId;
            }

            id = R.id.sw_detect_objects;
            SwitchCompat swDetectObjects = ViewBindings.findChildViewById(rootView, id);
            if (swDetectObjects == null) {
                break missingId;
            }

            id = R.id.sw_upload_video;
            SwitchCompat swUploadVideo = ViewBindings.findChildViewById(rootView, id);
            if (swUploadVideo == null) {
                break missingId;
            }

            id = R.id.tv_detect_prompt;
            TextView tvDetectPrompt = ViewBindings.findChildViewById(rootView, id);
            if (tvDetectPrompt == null) {
                break missingId;
            }

            id = R.id.tv_ip;
            TextView tvIp = ViewBindings.findChildViewById(rootView, id);
            if (tvIp == null) {
                break missingId;
            }

            id = R.id.tv_state;
            TextView tvState = ViewBindings.findChildViewById(rootView, id);
            if (tvState == null) {
                break missingId;
            }

            id = R.id.tv_state_header;
            TextView tvStateHeader = ViewBindings.findChildViewById(rootView, id);
            if (tvStateHeader == null) {
                break missingId;
            }

            id = R.id.tv_tariff;
            TextView tvTariff = ViewBindings.findChildViewById(rootView, id);
            if (tvTariff == null) {
                break missingId;
            }

            id = R.id.tv_tariff_header;
            TextView tvTariffHeader = ViewBindings.findChildViewById(rootView, id);
            if (tvTariffHeader == null) {
                break missingId;
            }

            id = R.id.tv_upload_video;
            TextView tvUploadVideo = ViewBindings.findChildViewById(rootView, id);
            if (tvUploadVideo == null) {
                break missingId;
            }

            id = R.id.tv_wifi;
            TextView tvWifi = ViewBindings.findChildViewById(rootView, id);
            if (tvWifi == null) {
                break missingId;
            }

            // Last check; passing it means all fourteen locals are non-null.
            id = R.id.tv_wifi_2;
            TextView tvWifi2 = ViewBindings.findChildViewById(rootView, id);
            if (tvWifi2 == null) {
                break missingId;
            }

            // The root must be a ConstraintLayout or this cast throws ClassCastException.
            return new FragmentCameraBinding((ConstraintLayout) rootView, icWifi, ivCat, swCamera,
                    swDetectObjects, swUploadVideo, tvDetectPrompt, tvIp, tvState, tvStateHeader,
                    tvTariff, tvTariffHeader, tvUploadVideo, tvWifi, tvWifi2);
        }
        // getResourceName turns the int id left by the break into a readable package:type/entry
        // name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
