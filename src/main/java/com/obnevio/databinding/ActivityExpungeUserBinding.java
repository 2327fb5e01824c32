package com.obnevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.obnevio.R;

/**
 * Binding of layout activity_expunge_user, as the data binding compiler makes it: one field for each view with an id (account_info_text, email_text, next_button, toolbar, username_text, wechat_text, apple_id_text); the screen that starts closing the account: the account details and the button that goes on.
 */
public abstract class ActivityExpungeUserBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.TextView accountInfoText;

    @NonNull
    public final android.widget.TextView emailText;

    @NonNull
    public final android.widget.Button nextButton;

    @NonNull
    public final androidx.appcompat.widget.Toolbar toolbar;

    @NonNull
    public final android.widget.TextView usernameText;

    @NonNull
    public final android.widget.TextView wechatText;

    @NonNull
    public final android.widget.TextView appleIdText;

    protected ActivityExpungeUserBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.TextView accountInfoText, android.widget.TextView emailText, android.widget.Button nextButton, androidx.appcompat.widget.Toolbar toolbar, android.widget.TextView usernameText, android.widget.TextView wechatText, android.widget.TextView appleIdText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.accountInfoText = accountInfoText;
        this.emailText = emailText;
        this.nextButton = nextButton;
        this.toolbar = toolbar;
        this.usernameText = usernameText;
        this.wechatText = wechatText;
        this.appleIdText = appleIdText;
    }

    @NonNull
    public static ActivityExpungeUserBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<ActivityExpungeUserBinding>inflateInternal(inflater, R.layout.activity_expunge_user, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityExpungeUserBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityExpungeUserBinding bind(@NonNull View view) {
        return (ActivityExpungeUserBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.activity_expunge_user);
    }
}
