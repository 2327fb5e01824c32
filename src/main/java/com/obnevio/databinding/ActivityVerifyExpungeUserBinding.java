package com.obnevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.obnevio.R;

/**
 * View binding of layout activity_verify_expunge_user, as the view binding generator makes it. The screen that verifies the user (a code sent to the phone, or the password of the email) before the account is closed.
 */
public final class ActivityVerifyExpungeUserBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView tvVerifyTitle;

    @NonNull
    public final LinearLayout groupVerifyPhone;

    @NonNull
    public final TextView tvPhone;

    @NonNull
    public final EditText etVerifyCode;

    @NonNull
    public final TextView tvCodeButton;

    @NonNull
    public final LinearLayout groupVerifyEmail;

    @NonNull
    public final TextView tvEmail;

    @NonNull
    public final EditText etPassword;

    @NonNull
    public final TextView tvForgetPassword;

    @NonNull
    public final TextView tvConfirm;

    private ActivityVerifyExpungeUserBinding(@NonNull LinearLayout rootView, @NonNull TextView tvVerifyTitle, @NonNull LinearLayout groupVerifyPhone, @NonNull TextView tvPhone, @NonNull EditText etVerifyCode, @NonNull TextView tvCodeButton, @NonNull LinearLayout groupVerifyEmail, @NonNull TextView tvEmail, @NonNull EditText etPassword, @NonNull TextView tvForgetPassword, @NonNull TextView tvConfirm) {
        this.rootView = rootView;
        this.tvVerifyTitle = tvVerifyTitle;
        this.groupVerifyPhone = groupVerifyPhone;
        this.tvPhone = tvPhone;
        this.etVerifyCode = etVerifyCode;
        this.tvCodeButton = tvCodeButton;
        this.groupVerifyEmail = groupVerifyEmail;
        this.tvEmail = tvEmail;
        this.etPassword = etPassword;
        this.tvForgetPassword = tvForgetPassword;
        this.tvConfirm = tvConfirm;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityVerifyExpungeUserBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityVerifyExpungeUserBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_verify_expunge_user, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityVerifyExpungeUserBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
        id = R.id.tv_verify_title;
        TextView tvVerifyTitle = rootView.findViewById(id);
        if (tvVerifyTitle == null) {
            break missingId;
        }

        id = R.id.group_verify_phone;
        LinearLayout groupVerifyPhone = rootView.findViewById(id);
        if (groupVerifyPhone == null) {
            break missingId;
        }

        id = R.id.tv_phone;
        TextView tvPhone = rootView.findViewById(id);
        if (tvPhone == null) {
            break missingId;
        }

        id = R.id.et_verify_code;
        EditText etVerifyCode = rootView.findViewById(id);
        if (etVerifyCode == null) {
            break missingId;
        }

        id = R.id.tv_code_button;
        TextView tvCodeButton = rootView.findViewById(id);
        if (tvCodeButton == null) {
            break missingId;
        }

        id = R.id.group_verify_email;
        LinearLayout groupVerifyEmail = rootView.findViewById(id);
        if (groupVerifyEmail == null) {
            break missingId;
        }

        id = R.id.tv_email;
        TextView tvEmail = rootView.findViewById(id);
        if (tvEmail == null) {
            break missingId;
        }

        id = R.id.et_password;
        EditText etPassword = rootView.findViewById(id);
        if (etPassword == null) {
            break missingId;
        }

        id = R.id.tv_forget_password;
        TextView tvForgetPassword = rootView.findViewById(id);
        if (tvForgetPassword == null) {
            break missingId;
        }

        id = R.id.tv_confirm;
        TextView tvConfirm = rootView.findViewById(id);
        if (tvConfirm == null) {
            break missingId;
        }

            return new ActivityVerifyExpungeUserBinding((LinearLayout) rootView, tvVerifyTitle, groupVerifyPhone, tvPhone, etVerifyCode, tvCodeButton, groupVerifyEmail, tvEmail, etPassword, tvForgetPassword, tvConfirm);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
