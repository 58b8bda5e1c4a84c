/*
 * Gives typed access to fifteen views of the fragment_login layout under a ConstraintLayout root.
 * They are four buttons (two of them MaterialButtons), two EditTexts, two FrameLayouts, two
 * LinearLayouts, one Guideline, one ImageView and three TextViews. The inflate overloads build the
 * tree from the layout and hand its root to bind, which can also be called on an existing tree.
 * bind looks the views up by id and either returns a binding with every field set or throws a
 * NullPointerException naming the first id not found. So no caller ever holds a partly filled
 * binding.
 */
package com.garvirio.motiondetector.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.garvirio.motiondetector.R;

/**
 * Generada a partir de res/layout/fragment_login.xml.
 */
public final class FragmentLoginBinding implements ViewBinding {
    /**
     * Kept private and exposed through getRoot, which returns it as a ConstraintLayout.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final Button btnNotNow;

    @NonNull
    public final MaterialButton btnPasteEmail;

    @NonNull
    public final MaterialButton btnPastePassword;

    @NonNull
    public final Button btnSignIn;

    @NonNull
    public final FrameLayout clearBg;

    @NonNull
    public final EditText etLogin;

    @NonNull
    public final EditText etPassword;

    @NonNull
    public final FrameLayout eyeBg;

    @NonNull
    public final Guideline guideline1;

    @NonNull
    public final ImageView ivEye;

    @NonNull
    public final LinearLayout llEmail;

    @NonNull
    public final LinearLayout llPassword;

    @NonNull
    public final TextView loginTitle;

    @NonNull
    public final TextView tvCreateAccount;

    @NonNull
    public final TextView tvForgotPwd;

    /**
     * Private, so every instance comes from bind with all fifteen views already checked against
     * null.
     */
    private FragmentLoginBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnNotNow,
            @NonNull MaterialButton btnPasteEmail, @NonNull MaterialButton btnPastePassword,
            @NonNull Button btnSignIn, @NonNull FrameLayout clearBg, @NonNull EditText etLogin,
            @NonNull EditText etPassword, @NonNull FrameLayout eyeBg, @NonNull Guideline guideline1,
            @NonNull ImageView ivEye, @NonNull LinearLayout llEmail,
            @NonNull LinearLayout llPassword, @NonNull TextView loginTitle,
            @NonNull TextView tvCreateAccount, @NonNull TextView tvForgotPwd) {
        this.rootView = rootView;
        this.btnNotNow = btnNotNow;
        this.btnPasteEmail = btnPasteEmail;
        this.btnPastePassword = btnPastePassword;
        this.btnSignIn = btnSignIn;
        this.clearBg = clearBg;
        this.etLogin = etLogin;
        this.etPassword = etPassword;
        this.eyeBg = eyeBg;
        this.guideline1 = guideline1;
        this.ivEye = ivEye;
        this.llEmail = llEmail;
        this.llPassword = llPassword;
        this.loginTitle = loginTitle;
        this.tvCreateAccount = tvCreateAccount;
        this.tvForgotPwd = tvForgotPwd;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is given, so the root stays detached and gets no layout params from a parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent is never passed to the inflater. The addView below does the attaching,
        // which needs parent to be non-null whenever the flag is true.
        View root = inflater.inflate(R.layout.fragment_login, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentLoginBinding bind(@NonNull View rootView) {
        int id;
        // The fifteen lookups run in this order. The first null leaves the block with id naming
        // that view, and the views after it are never looked up.
        missingId: {
            // The order is alphabetical by id, so it decides which absent view gets reported: with
            // et_login and tv_forgot_pwd both absent, the exception names et_login, checked sixth.
            id = R.id.btn_not_now;
            Button btnNotNow = ViewBindings.findChildViewById(rootView, id);
            if (btnNotNow == null) {
                break missingId;
            }

            id = R.id.btn_paste_email;
            // The local's type casts the generic lookup result, so a plain Button at
            // btn_paste_email would throw ClassCastException here instead of reaching the break.
            MaterialButton btnPasteEmail = ViewBindings.findChildViewById(rootView, id);
            if (btnPasteEmail == null) {
                break missingId;
            }

            id = R.id.btn_paste_password;
            MaterialButton btnPastePassword = ViewBindings.findChildViewById(rootView, id);
            if (btnPastePassword == null) {
                break missingId;
            }

            id = R.id.btn_sign_in;
            Button btnSignIn = ViewBindings.findChildViewById(rootView, id);
            if (btnSignIn == null) {
                break missingId;
            }

            id = R.id.clear_bg;
            FrameLayout clearBg = ViewBindings.findChildViewById(rootView, id);
            if (clearBg == null) {
                break missingId;
            }

            id = R.id.et_login;
            EditText etLogin = ViewBindings.findChildViewById(rootView, id);
            if (etLogin == null) {
                break missingId;
            }

            id = R.id.et_password;
            EditText etPassword = ViewBindings.findChildViewById(rootView, id);
            if (etPassword == null) {
                break missingId;
            }

            id = R.id.eye_bg;
            FrameLayout eyeBg = ViewBindings.findChildViewById(rootView, id);
            if (eyeBg == null) {
                break missingId;
            }

            id = R.id.guideline1;
            // A Guideline is a View like the others, so it is found and null-checked the same way.
            Guideline guideline1 = ViewBindings.findChildViewById(rootView, id);
            if (guideline1 == null) {
                break missingId;
            }

            id = R.id.iv_eye;
            ImageView ivEye = ViewBindings.findChildViewById(rootView, id);
            if (ivEye == null) {
                break missingId;
            }

            id = R.id.ll_email;
            LinearLayout llEmail = ViewBindings.findChildViewById(rootView, id);
            if (llEmail == null) {
                break missingId;
            }

            id = R.id.ll_password;
            LinearLayout llPassword = ViewBindings.findChildViewById(rootView, id);
            if (llPassword == null) {
                break missingId;
            }

            id = R.id.login_title;
            TextView loginTitle = ViewBindings.findChildViewById(rootView, id);
            if (loginTitle == null) {
                break missingId;
            }

            id = R.id.tv_create_account;
            TextView tvCreateAccount = ViewBindings.findChildViewById(rootView, id);
            if (tvCreateAccount == null) {
                break missingId;
            }

            id = R.id.tv_forgot_pwd;
            TextView tvForgotPwd = ViewBindings.findChildViewById(rootView, id);
            if (tvForgotPwd == null) {
                break missingId;
            }

            // The cast needs the layout's root to be a ConstraintLayout; another root class throws
            // ClassCastException.
            return new FragmentLoginBinding((ConstraintLayout) rootView, btnNotNow, btnPasteEmail,
                    btnPastePassword, btnSignIn, clearBg, etLogin, etPassword, eyeBg, guideline1,
                    ivEye, llEmail, llPassword, loginTitle, tvCreateAccount, tvForgotPwd);
        }
        // If btn_not_now were missing, the message would end with
        // "com.garvirio.motiondetector:id/btn_not_now".
        String missingId = rootView.getResources().getResourceName(id);
        // The exception type is NullPointerException, so a caller that wants to handle this case
        // must catch that type; getResourceName has already resolved the id by this point.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
