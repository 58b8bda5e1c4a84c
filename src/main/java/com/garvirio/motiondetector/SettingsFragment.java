/*
 * Settings screen where the user edits login credentials and recording and detection parameters;
 * the parameters are saved only after the credentials pass a server login check. The saved email
 * and password fill the two inputs, and text watchers copy every edit into the email and password
 * fields. Touch listeners turn the numeric text views into steppers with fixed ranges. Save runs
 * the login check on a worker thread and posts its result to a handler. On success the handler
 * stores the credentials, copies every control into Config, writes it, resets App, stops MService
 * if it is running and opens the camera screen.
 */
package com.garvirio.motiondetector;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.json.JSONException;

public class SettingsFragment extends Fragment {

    /****************************************************
     * Views
     ****************************************************/
    private TextView tvLogin;
    private EditText etLogin;
    private FrameLayout clearBg;
    private EditText etPassword;
    private FrameLayout eyeBg;
    private ImageView ivEye;
    private TextView tvEventSize;
    private TextView tvSensitivity;
    private TextView tvForMotion;
    private TextView tvForObjects;
    private SwitchCompat swCamera;
    private CheckBox cbDelVideo;
    private TextView tvDuration;
    private TextView tvAutoStartTime;
    private Button btnSave;

    /****************************************************
     * Variables
     ****************************************************/
    private boolean showPassword = false;
    /**
     * Current login text. It is loaded from preferences, then kept equal to the login box by its
     * watcher, read by the background login check and stored only on success.
     */
    private String email;
    /**
     * Current password text, kept in step with the password box in the same way as email.
     */
    private String password;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).isSettingsFragmentShown = true;
        /****************************************************
         * Init views
         ****************************************************/
        tvLogin = view.findViewById(R.id.tv_login);
        etLogin = view.findViewById(R.id.et_login);
        clearBg = view.findViewById(R.id.clear_bg);
        etPassword = view.findViewById(R.id.et_password);
        eyeBg = view.findViewById(R.id.eye_bg);
        ivEye = view.findViewById(R.id.iv_eye);
        tvEventSize = view.findViewById(R.id.tv_event_size);
        tvSensitivity = view.findViewById(R.id.tv_sensitivity);
        tvForMotion = view.findViewById(R.id.tv_for_motion);
        tvForObjects = view.findViewById(R.id.tv_for_objects);
        swCamera = view.findViewById(R.id.sw_camera);
        cbDelVideo = view.findViewById(R.id.cb_del_video);
        tvDuration = view.findViewById(R.id.tv_duration);
        tvAutoStartTime = view.findViewById(R.id.tv_auto_start_time);
        btnSave = view.findViewById(R.id.btn_save);

        /****************************************************
         * Init variables
         ****************************************************/
        email = SharedPreferencesHelper.getEmail();
        password = SharedPreferencesHelper.getPassword();

        // Listeners are set only after all views are found and the saved credentials are read,
        // because initListeners fills the inputs from email and password.
        initListeners();
    }

    /**
     * Clears the shown flag that onViewCreated set, before the view is torn down.
     */
    @Override
    public void onDestroyView() {
        ((MainActivity) getActivity()).isSettingsFragmentShown = false;
        super.onDestroyView();
    }

    private void initListeners() {
        //Go to Login Fragment
        tvLogin.setOnClickListener(v -> {
            // Passes the current inputs, trimmed, to the login screen under the same keys that the
            // preferences use.
            NavHostFragment navHostFragment = (NavHostFragment) getActivity().getSupportFragmentManager()
                    .findFragmentById(R.id.nav_host_main);
            NavController navController = navHostFragment.getNavController();
            Bundle bundle = new Bundle();
            bundle.putString(SharedPreferencesHelper.EMAIL, etLogin.getText().toString().trim());
            bundle.putString(SharedPreferencesHelper.PASSWORD, etPassword.getText().toString().trim());
            navController.navigate(R.id.nav_login, bundle);
        });

        /****************************************************
         * EditText login
         ****************************************************/
        etLogin.setText(email);
        // The watcher is attached after the first setText, so loading the saved email does not run
        // it, and the clear button starts with the visibility set in the layout.
        etLogin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button shows only while there is text; pressing it sets empty text,
                // which hides the button again and makes email empty.
                if (s.toString().isEmpty())
                    clearBg.setVisibility(View.GONE);
                else
                    clearBg.setVisibility(View.VISIBLE);
                email = s.toString();
            }
        });
        clearBg.setOnClickListener(v -> etLogin.setText(""));

        /****************************************************
         * EditText Password
         ****************************************************/
        etPassword.setText(password);
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                password = s.toString();
            }
        });
        // Toggles between masked and plain password. A null transformation shows the raw text, and
        // the eye tint changes to mark which state is active.
        eyeBg.setOnClickListener(v -> {
            if (showPassword) {
                showPassword = false;
                etPassword.setTransformationMethod(new PasswordTransformationMethod());
                ivEye.setImageTintList(ColorStateList.valueOf(Color.BLACK));
            } else {
                showPassword = true;
                etPassword.setTransformationMethod(null);
                ivEye.setImageTintList(ColorStateList.valueOf(
                        getContext().getResources().getColor(R.color.light_gray_2)
                ));
            }
        });

        /****************************************************
         * TextViews ic/dec
         ****************************************************/
        tvEventSize.setText(String.format("%d", Config.RecordDuration));
        // Each numeric view shows the current Config value and becomes its own stepper: tapping
        // the right drawable adds the step and tapping the left one subtracts it, e.g. event size
        // moves by 1 within 5..25.
        tvEventSize.setOnTouchListener(new ValueIncOrDecListener(tvEventSize, 5, 25, 1));
        tvSensitivity.setText(String.format("%.1f", Config.DetectionSensitivity));
        tvSensitivity.setOnTouchListener(new ValueIncOrDecListener(tvSensitivity, 0.1f, 1f, 0.1f));
        // Periods are kept as milliseconds between checks but shown as checks per second: a period
        // of 200 shows as 5, and saveConfig turns 5 back into 1000 / 5 = 200.
        tvForMotion.setText(String.format("%d", Math.round(1000 / Config.DetectionPeriod)));
        tvForMotion.setOnTouchListener(new ValueIncOrDecListener(tvForMotion, 1, 10, 1));
        tvForObjects.setText(String.format("%d", Math.round(1000 / Config.ObjectDetectionPeriod)));
        tvForObjects.setOnTouchListener(new ValueIncOrDecListener(tvForObjects, 1, 10, 1));
        swCamera.setChecked(Config.UseFrontCamera);
        cbDelVideo.setChecked(Config.DeleteVideoAfterUpload);
        tvDuration.setText(String.format("%d", Config.EventChecksDuration));
        tvDuration.setOnTouchListener(new ValueIncOrDecListener(tvDuration, 1, 24, 1));
        tvAutoStartTime.setText(String.format("%d", Config.AutoRestartTime));
        tvAutoStartTime.setOnTouchListener(new ValueIncOrDecListener(tvAutoStartTime, 15, 45, 1));

        /****************************************************
         * btnSave
         ****************************************************/
        btnSave.setOnClickListener(v -> {
            // Only a non-empty login and password reach the server. The check runs off the main
            // thread because the server call can block on I/O.
            if (email.isEmpty() || password.isEmpty())
                Toast.makeText(getContext(), R.string.warning, Toast.LENGTH_SHORT).show();
            else
                new Thread(authRunnable).start();
        });
    }

    /**
     * Turns a TextView with left and right compound drawables into a stepper over int or float
     * text. Only one of the two ranges is set, chosen by the constructor that ran and recorded in
     * isFloat.
     */
    class ValueIncOrDecListener implements View.OnTouchListener {
        private WeakReference<TextView> textViewRef;
        private int minInt;
        private int maxInt;
        private int stepInt;
        private float minFloat;
        private float maxFloat;
        private float stepFloat;
        /**
         * Matches the format the fragment used to fill the view, so the text stays parseable both
         * here and in saveConfig.
         */
        private String format;
        private boolean isFloat;

        /****************************************************
         * Construct for use with int variables
         ****************************************************/
        public ValueIncOrDecListener(TextView textView, int min, int max, int step) {
            this.textViewRef = new WeakReference<>(textView);
            this.minInt = min;
            this.maxInt = max;
            this.stepInt = step;
            isFloat = false;
            format = "%d";
        }

        /****************************************************
         * Construct for use with float variables
         ****************************************************/
        public ValueIncOrDecListener(TextView textView, float min, float max, float step) {
            this.textViewRef = new WeakReference<>(textView);
            this.minFloat = min;
            this.maxFloat = max;
            this.stepFloat = step;
            isFloat = true;
            format = "%.1f";
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Indexes into getCompoundDrawables, which returns left, top, right, bottom. The view
            // must have both a left and a right drawable for the bounds lookups.
            final int DRAWABLE_RIGHT = 2;
            final int DRAWABLE_LEFT = 0;

            // A touch is on the right drawable when its x lies within that drawable's width of the
            // right edge; e.g. in a 300 px view with a 48 px drawable, x must be 252 or more.
            if (event.getX() >= textViewRef.get().getWidth()
                    - textViewRef.get().getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width()) {
                // The value changes only on ACTION_UP, so one tap steps once. Returning true for
                // every event in the zone, ACTION_DOWN included, keeps the gesture coming until
                // that ACTION_UP.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (isFloat) {
                        // A comma is replaced because String.format uses the default locale, which
                        // may write a comma as the decimal separator; e.g. "0,5" parses as 0.5,
                        // steps to 0.6 and is shown as "0,6".
                        float value = Float.parseFloat(textViewRef.get().getText().toString().replace(",", "."));
                        if (value < maxFloat) {
                            value += stepFloat; //inc
                            textViewRef.get().setText(String.format(format, value));
                        }
                    } else {
                        int value = Integer.parseInt(textViewRef.get().getText().toString());
                        // Steps only while the value is below max, so 25 in the 5..25 range stays
                        // at 25.
                        if (value < maxInt) {
                            value += stepInt; //inc
                            textViewRef.get().setText(String.format(format, value));
                        }
                    }
                }
                return true;
            } else if (event.getX() <= textViewRef.get().getCompoundDrawables()[DRAWABLE_LEFT].getBounds().width()) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (isFloat) {
                        float value = Float.valueOf(textViewRef.get().getText().toString().replace(",", "."));
                        if (value > minFloat) {
                            value -= stepFloat; //dec
                            textViewRef.get().setText(String.format(format, value));
                        }
                    } else {
                        int value = Integer.valueOf(textViewRef.get().getText().toString());
                        // Decrement mirrors increment and applies only while the value is above
                        // min.
                        if (value > minInt) {
                            value -= stepInt; //dec
                            textViewRef.get().setText(String.format(format, value));
                        }
                    }
                }
                return true;
            }
            // Touches between the two drawables are not consumed, so the view's own handling still
            // gets them.
            return false;
        }
    }

    /****************************************************
     * Saving settings, checking the correctness of login
     ****************************************************/
    private Handler authHandler = new Handler() {
        // Handler's no-argument constructor binds to the looper of the thread that built the
        // fragment, so the UI and Config work happens there and not on the worker thread. Result
        // codes are 1 for accepted, 0 for rejected and -1 for an I/O or JSON error.
        @Override
        public void handleMessage(Message msg) {
            // An answer that comes after the screen has gone is dropped, as the save with it.
            if (getView() == null)
                return;
            Integer res = (Integer) msg.obj;
            // Login state is cleared first and set again only on success, so a rejected or failed
            // check leaves the app logged out.
            App.isLoggedIn = false;
            if (res == 1) {
                App.isLoggedIn = true;
                // Credentials are stored only after the server accepts them; saveConfig then
                // applies the other settings and leaves the screen.
                SharedPreferencesHelper.setEmail(email);
                SharedPreferencesHelper.setPassword(password);
                saveConfig();
            }
            if (res == 0)
                Toast.makeText(getContext(), R.string.notlogged, Toast.LENGTH_SHORT).show();
            if (res == -1)
                Toast.makeText(getContext(), R.string.neterror, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Gives 1 when the server returns a non-null first token, 0 when it returns null and -1 when
     * the call throws. The code goes to authHandler instead of being used on this thread.
     */
    private Runnable authRunnable = new Runnable() {
        @Override
        public void run() {
            Integer res = 0;
            try {
                if (Server.GetUserToken(email, password).first != null)
                    res = 1;
            } catch (IOException | JSONException e) {
                res = -1;
            }
            Message msg = new Message();
            msg.obj = res;
            authHandler.sendMessage(msg);
        }
    };

    private void saveConfig() {
        // Every value is parsed back from the stepper views' text, so their formats must stay
        // parseable; sensitivity has its comma replaced as in the listener.
        Config.RecordDuration = Integer.valueOf(tvEventSize.getText().toString());
        Config.DetectionSensitivity = Float.valueOf(tvSensitivity.getText().toString().replace(",", "."));
        // Integer division: 3 checks per second gives 1000 / 3 = 333 ms.
        Config.DetectionPeriod = Math.round(1000 / Integer.valueOf(tvForMotion.getText().toString()));
        Config.ObjectDetectionPeriod = Math.round(1000 / Integer.valueOf(tvForObjects.getText().toString()));
        Config.DeleteVideoAfterUpload = cbDelVideo.isChecked();
        Config.EventChecksDuration = Integer.valueOf(tvDuration.getText().toString());
        Config.AutoRestartTime = Integer.valueOf(tvAutoStartTime.getText().toString());
        Config.UseFrontCamera = swCamera.isChecked();
        // Write persists the fields assigned just above, so it must come after all of them.
        Config.Write();// rewriting the data

        // Once the settings are written, App is reset and MService is stopped if it was started,
        // before the screen moves to the camera.
        App.reset();
        if (MService.isStarted())
            getActivity().stopService(new Intent(getActivity(), MService.class));

        //Navigate to the camera screen
        NavHostFragment navHostFragment = (NavHostFragment) getActivity().getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_main);
        NavController navController = navHostFragment.getNavController();
        navController.navigate(R.id.from_settings_to_camera);
    }
}
