package com.obnevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.obnevio.R;

/**
 * View binding of layout activity_expunge_user, as the view binding generator makes it. The screen that starts closing the account: the account details and the button that goes on.
 */
public final class ActivityExpungeUserBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView accountInfoText;

    @NonNull
    public final TextView usernameText;

    @NonNull
    public final TextView emailText;

    @NonNull
    public final TextView wechatText;

    @NonNull
    public final Button nextButton;

    private ActivityExpungeUserBinding(@NonNull LinearLayout rootView, @NonNull TextView accountInfoText, @NonNull TextView usernameText, @NonNull TextView emailText, @NonNull TextView wechatText, @NonNull Button nextButton) {
        this.rootView = rootView;
        this.accountInfoText = accountInfoText;
        this.usernameText = usernameText;
        this.emailText = emailText;
        this.wechatText = wechatText;
        this.nextButton = nextButton;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityExpungeUserBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityExpungeUserBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_expunge_user, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityExpungeUserBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
        id = R.id.account_info_text;
        TextView accountInfoText = rootView.findViewById(id);
        if (accountInfoText == null) {
            break missingId;
        }

        id = R.id.username_text;
        TextView usernameText = rootView.findViewById(id);
        if (usernameText == null) {
            break missingId;
        }

        id = R.id.email_text;
        TextView emailText = rootView.findViewById(id);
        if (emailText == null) {
            break missingId;
        }

        id = R.id.wechat_text;
        TextView wechatText = rootView.findViewById(id);
        if (wechatText == null) {
            break missingId;
        }

        id = R.id.next_button;
        Button nextButton = rootView.findViewById(id);
        if (nextButton == null) {
            break missingId;
        }

            return new ActivityExpungeUserBinding((LinearLayout) rootView, accountInfoText, usernameText, emailText, wechatText, nextButton);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
