/*
 * Binds the fragment_log layout: a ScrollView root and a TextView found beneath it by id. The
 * inflate overloads build the tree and pass its root to bind. bind returns a binding when the
 * TextView is found and otherwise throws with that id's resource name.
 */
package com.garvirio.motiondetector.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garvirio.motiondetector.R;

/**
 * Generada a partir de res/layout/fragment_log.xml.
 */
public final class FragmentLogBinding implements ViewBinding {
    @NonNull
    private final ScrollView rootView;

    @NonNull
    public final TextView viewLog;

    /**
     * Only bind calls this, once the TextView lookup has returned non-null.
     */
    private FragmentLogBinding(@NonNull ScrollView rootView, @NonNull TextView viewLog) {
        this.rootView = rootView;
        this.viewLog = viewLog;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentLogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentLogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attaching is done by addView below, never by the inflater, so parent must be non-null
        // when attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_log, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentLogBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.viewLog;
            TextView viewLog = ViewBindings.findChildViewById(rootView, id);
            if (viewLog == null) {
                break missingId;
            }

            // The root must be a ScrollView, and getRoot returns it with that type; another root
            // class throws ClassCastException here.
            return new FragmentLogBinding((ScrollView) rootView, viewLog);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
