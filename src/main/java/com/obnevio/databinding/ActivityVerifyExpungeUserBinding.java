package com.obnevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.obnevio.R;

/**
 * Binding of layout activity_verify_expunge_user, the screen that verifies the user (a code sent to the phone, or the
 * password of the email) before the account is closed. ActivityVerifyExpungeUserBindingImpl passes its views in the
 * order of their ids; the fields carry the names VerifyExpungeUserActivity reads them by.
 */
public abstract class ActivityVerifyExpungeUserBinding extends ViewDataBinding {
    @NonNull
    public final TextView tvConfirm;

    @NonNull
    public final EditText etPassword;

    @NonNull
    public final EditText etVerifyCode;

    @NonNull
    public final Group groupVerifyEmail;

    @NonNull
    public final Group groupVerifyPhone;

    @NonNull
    public final TextView tvEmail;

    @NonNull
    public final TextView tvForgetPassword;

    @NonNull
    public final TextView tvCodeButton;

    @NonNull
    public final TextView tvPhone;

    @NonNull
    public final TextView tvVerifyTitle;

    protected ActivityVerifyExpungeUserBinding(Object _bindingComponent, View _root, int _localFieldCount, Barrier barrier,
            TextView conform, EditText etPassword, EditText etVerifyCode, Group groupVerifyEmail, Group groupVerifyPhone,
            TextView tvEmail, TextView tvForgetPassword, TextView tvGetVerifyCode, TextView tvPhoneNumber, TextView tvVerifyTitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.tvConfirm = conform;
        this.etPassword = etPassword;
        this.etVerifyCode = etVerifyCode;
        this.groupVerifyEmail = groupVerifyEmail;
        this.groupVerifyPhone = groupVerifyPhone;
        this.tvEmail = tvEmail;
        this.tvForgetPassword = tvForgetPassword;
        this.tvCodeButton = tvGetVerifyCode;
        this.tvPhone = tvPhoneNumber;
        this.tvVerifyTitle = tvVerifyTitle;
    }

    @NonNull
    public static ActivityVerifyExpungeUserBinding inflate(@NonNull LayoutInflater inflater) {
        return ViewDataBinding.<ActivityVerifyExpungeUserBinding>inflateInternal(inflater, R.layout.activity_verify_expunge_user, null, false, DataBindingUtil.getDefaultComponent());
    }
}
