/*
 * Holds typed references to five views of the activity_main layout and to its ConstraintLayout
 * root, so callers use fields instead of repeated id lookups. Either inflate overload builds the
 * view tree from the layout and hands its root to bind, and bind can also be called on a tree
 * built elsewhere. bind searches for each view by id in a fixed order. It either returns a binding
 * whose fields are all non-null or throws, naming the first id it could not find.
 */
package com.garvirio.motiondetector.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garvirio.motiondetector.R;

/**
 * Generada a partir de res/layout/activity_main.xml.
 */
public final class ActivityMainBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final View footerBg;

    @NonNull
    public final View headerBg;

    @NonNull
    public final FragmentContainerView navHostMain;

    @NonNull
    public final TextView tvCamera;

    @NonNull
    public final TextView tvSettings;

    /**
     * Private, so every instance comes from bind after each argument has been checked against
     * null.
     */
    private ActivityMainBinding(@NonNull ConstraintLayout rootView, @NonNull View footerBg,
            @NonNull View headerBg, @NonNull FragmentContainerView navHostMain,
            @NonNull TextView tvCamera, @NonNull TextView tvSettings) {
        this.rootView = rootView;
        this.footerBg = footerBg;
        this.headerBg = headerBg;
        this.navHostMain = navHostMain;
        this.tvCamera = tvCamera;
        this.tvSettings = tvSettings;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent and no attach, the root is left detached for the caller to place.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is never asked to attach. A true attachToParent is handled by addView
        // below, and then parent must be non-null or addView fails.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityMainBinding bind(@NonNull View rootView) {
        int id;
        // Setting id before each search means a break leaves id holding the view that was not
        // found, and every later lookup is skipped.
        missingId: {
            id = R.id.footer_bg;
            View footerBg = ViewBindings.findChildViewById(rootView, id);
            if (footerBg == null) {
                break missingId;
            }

            id = R.id.header_bg;
            View headerBg = ViewBindings.findChildViewById(rootView, id);
            if (headerBg == null) {
                break missingId;
            }

            id = R.id.nav_host_main;
            FragmentContainerView navHostMain = ViewBindings.findChildViewById(rootView, id);
            if (navHostMain == null) {
                break missingId;
            }

            id = R.id.tv_camera;
            TextView tvCamera = ViewBindings.findChildViewById(rootView, id);
            if (tvCamera == null) {
                break missingId;
            }

            id = R.id.tv_settings;
            TextView tvSettings = ViewBindings.findChildViewById(rootView, id);
            if (tvSettings == null) {
                break missingId;
            }

            // The cast throws ClassCastException if the layout's root is not a ConstraintLayout.
            return new ActivityMainBinding((ConstraintLayout) rootView, footerBg, headerBg,
                    navHostMain, tvCamera, tvSettings);
        }
        // Reached only through a break; getResourceName turns the int id left there into a
        // readable name for the exception text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
