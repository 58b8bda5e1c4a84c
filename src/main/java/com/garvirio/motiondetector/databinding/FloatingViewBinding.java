/*
 * Binds the floating_view layout: a ConstraintLayout root and one SurfaceView found beneath it by
 * id. The inflate overloads build the tree, optionally add it to a parent, and pass it to bind.
 * bind returns a binding only when the SurfaceView is found and throws otherwise.
 */
package com.garvirio.motiondetector.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garvirio.motiondetector.R;

/**
 * Generada a partir de res/layout/floating_view.xml.
 */
public final class FloatingViewBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final SurfaceView surfaceViewRecorder;

    /**
     * Only bind calls this, after the SurfaceView lookup has returned non-null.
     */
    private FloatingViewBinding(@NonNull ConstraintLayout rootView,
            @NonNull SurfaceView surfaceViewRecorder) {
        this.rootView = rootView;
        this.surfaceViewRecorder = surfaceViewRecorder;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FloatingViewBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes no parent and no attach, so the root comes back detached for the caller to place.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FloatingViewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attachment is never left to the inflater; addView below does it, so parent must be
        // non-null whenever attachToParent is true.
        View root = inflater.inflate(R.layout.floating_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FloatingViewBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.surfaceViewRecorder;
            // The generic result is cast on assignment, so a view of another class under this id
            // throws ClassCastException instead of yielding null.
            SurfaceView surfaceViewRecorder = ViewBindings.findChildViewById(rootView, id);
            if (surfaceViewRecorder == null) {
                break missingId;
            }

            // The root must be a ConstraintLayout or this cast throws ClassCastException.
            return new FloatingViewBinding((ConstraintLayout) rootView, surfaceViewRecorder);
        }
        // The resource name has the form package:type/entry, for example
        // "com.garvirio.motiondetector:id/surfaceViewRecorder".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
