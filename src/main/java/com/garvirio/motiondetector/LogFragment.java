/*
 * Appends every log line to one static buffer and, while the log screen's view exists, copies the
 * whole buffer into it. The view is reached through a static binding that onCreateView sets and
 * onDestroyView clears.
 */
package com.garvirio.motiondetector;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.garvirio.motiondetector.databinding.FragmentLogBinding;

/**
 * The log screen. Log keeps every line, whether or not the screen is shown, and the screen shows
 * them all.
 */
public class LogFragment extends Fragment {
    static final StringBuilder lines = new StringBuilder();
    /**
     * Static so that the static Log can reach the view; it is null while no log view exists, and
     * Log checks that before touching it.
     */
    private static FragmentLogBinding binding;

    public static void Log(String msg) {
        lines.append(msg).append('\n');
        if (binding != null)
            binding.viewLog.setText(lines);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentLogBinding.inflate(inflater, container, false);
        binding.viewLog.setText(lines);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        binding = null;
        super.onDestroyView();
    }
}
