/*
 * Shows the email and password passed in its arguments, with buttons to clear, reveal and paste
 * them, to open server pages and to sign in. Sign in runs Server.GetUserToken on a worker thread
 * and posts the outcome back to the main looper, where a null binding, set in onDestroyView, shows
 * that the screen is gone. On success it stores the pair, marks the app logged in and pops back to
 * the previous screen.
 */
package com.garvirio.motiondetector;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.garvirio.motiondetector.databinding.FragmentLoginBinding;

import java.io.IOException;

import org.json.JSONException;

/**
 * The login screen that Settings opens with the typed email and password. Sign in checks them
 * with the server as Settings' save does; accepted, they are stored and Settings shows them.
 */
public class LoginFragment extends Fragment {
    private FragmentLoginBinding binding;
    /**
     * False keeps the password masked; each tap on the eye flips it.
     */
    private boolean showPassword = false;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentLoginBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The watcher is added before the fields are filled, so that setting the stored email also
        // sets the clear button's visibility.
        binding.etLogin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                binding.clearBg.setVisibility(s.toString().isEmpty() ? View.GONE : View.VISIBLE);
            }
        });
        // getArguments() must not be null here: the screen has to be opened with the email and
        // password keys in its arguments.
        binding.etLogin.setText(getArguments().getString(SharedPreferencesHelper.EMAIL));
        binding.etPassword.setText(getArguments().getString(SharedPreferencesHelper.PASSWORD));
        binding.clearBg.setOnClickListener(v -> binding.etLogin.setText(""));
        binding.eyeBg.setOnClickListener(v -> {
            showPassword = !showPassword;
            // A null transformation shows the password as typed, and a new
            // PasswordTransformationMethod masks it again; the eye turns light grey while the
            // password is shown and black while it is masked.
            binding.etPassword.setTransformationMethod(showPassword ? null : new PasswordTransformationMethod());
            binding.ivEye.setImageTintList(ColorStateList.valueOf(showPassword
                    ? getContext().getResources().getColor(R.color.light_gray_2) : Color.BLACK));
        });
        binding.btnPasteEmail.setOnClickListener(v -> paste(binding.etLogin));
        binding.btnPastePassword.setOnClickListener(v -> paste(binding.etPassword));
        binding.btnSignIn.setOnClickListener(v -> signIn());
        binding.btnNotNow.setOnClickListener(v -> NavHostFragment.findNavController(this).popBackStack());
        binding.tvCreateAccount.setOnClickListener(v -> open("/signup"));
        binding.tvForgotPwd.setOnClickListener(v -> open("/forgot"));
    }

    private void paste(EditText editText) {
        ClipData clip = ((ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
        // Only the first clipboard item is taken, coerced to text; an empty clipboard leaves the
        // field as it is.
        if (clip != null && clip.getItemCount() > 0)
            editText.setText(clip.getItemAt(0).coerceToText(getContext()));
    }

    private void open(String page) {
        // The page path is appended to Server.getAddress(), so "/signup" opens that page of the
        // server in whatever app handles the link.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Server.getAddress() + page)));
    }

    private void signIn() {
        // Both values are trimmed, so surrounding spaces are neither sent nor stored.
        String email = binding.etLogin.getText().toString().trim();
        String password = binding.etPassword.getText().toString().trim();
        if (email.isEmpty() || password.isEmpty()) {
            Toast.makeText(getContext(), R.string.warning, Toast.LENGTH_SHORT).show();
            return;
        }
        Handler handler = new Handler(Looper.getMainLooper());
        // The request runs on its own thread because Android refuses network calls on the main
        // thread.
        new Thread(() -> {
            // res ends as 1 when the server returns a token, stays 0 when it refuses, and becomes
            // -1 on a network or parsing failure.
            int res = 0;
            try {
                if (Server.GetUserToken(email, password).first != null)
                    res = 1;
            } catch (IOException | JSONException e) {
                res = -1;
            }
            final int result = res;
            handler.post(() -> {
                // An answer that comes after the screen has gone is dropped.
                if (binding == null)
                    return;
                // Any failure, a network error included, also clears the logged-in flag.
                App.isLoggedIn = result == 1;
                if (result == 1) {
                    SharedPreferencesHelper.setEmail(email);
                    SharedPreferencesHelper.setPassword(password);
                    NavHostFragment.findNavController(this).popBackStack();
                } else {
                    // A result of 0 shows the not-logged message and -1 shows the network error.
                    Toast.makeText(getContext(), result == 0 ? R.string.notlogged : R.string.neterror, Toast.LENGTH_SHORT).show();
                }
            });
        }).start();
    }

    @Override
    public void onDestroyView() {
        binding = null;
        super.onDestroyView();
    }
}
