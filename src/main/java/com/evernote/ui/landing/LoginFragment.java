package com.evernote.ui.landing;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evernote.client.EvernoteSession;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.widget.EvernoteEditText;
import com.obnevio.R;

import app.auth.rpc.ActivityEvent;

/**
 * The login page of the landing screen: a username (or email) and a password field, a sign-in button that hands the
 * credentials to the host's loginAction (the result comes back to the host as the LOGIN_RESULT broadcast), and a
 * forgot-password link. Subclasses give the layout and may bind more views once the content view exists.
 */
public abstract class LoginFragment<T extends LandingActivity> extends BaseAuthFragment<T> {

    /**
     * Read and cleared by LandingActivity when a login result asks for the WeChat binding to be skipped.
     */
    public static boolean skipWechatBinding;

    protected View rootView;
    public EvernoteEditText usernameEdit;
    protected EvernoteEditText passwordEdit;
    protected TextView loginMsgView;
    protected String prefillUsername;

    /**
     * Shown while the login continues a WeChat login.
     */
    public View wechatHintView;
    public boolean isAutoLogin;
    public boolean isMobileLogin;
    public boolean isCtdidLogin;

    protected abstract int getLayoutResId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutResId(), container, false);
        usernameEdit = rootView.findViewById(R.id.landing_username);
        passwordEdit = rootView.findViewById(R.id.landing_password);
        wechatHintView = rootView.findViewById(R.id.landing_wechat_hint);
        usernameEdit.setOnAutofillListener(activity);
        rootView.findViewById(R.id.landing_sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performLogin();
            }
        });
        rootView.findViewById(R.id.landing_forgot_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onForgotPasswordClicked();
            }
        });
        Bundle arguments = getArguments();
        if (arguments != null && arguments.getString("EXTRA_PREFILL_USERNAME") != null) {
            prefillUsername = arguments.getString("EXTRA_PREFILL_USERNAME");
            usernameEdit.setText(prefillUsername);
        }
        onContentViewCreated((ViewGroup) rootView);
        return rootView;
    }

    /**
     * The content view is inflated and the form views are bound.
     */
    public void onContentViewCreated(ViewGroup viewGroup) {
    }

    /**
     * All views of the page are bound.
     */
    protected void onViewsInitialized() {
    }

    public String getEnteredUsername() {
        return usernameEdit == null ? null : usernameEdit.getText().toString().trim();
    }

    public String getEnteredPassword() {
        return passwordEdit == null ? null : passwordEdit.getText().toString();
    }

    /**
     * Checks the typed username and password and hands them to the host's login. An empty field or no network shows
     * the message in loginMsgView (when the layout has one) and keeps the page.
     */
    protected void performLogin() {
        String username = getEnteredUsername();
        String password = getEnteredPassword();
        if (TextUtils.isEmpty(username)) {
            showLoginMessage(activity.getString(R.string.invalid_username));
            usernameEdit.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(password)) {
            showLoginMessage(activity.getString(R.string.invalid_password));
            passwordEdit.requestFocus();
            return;
        }
        if (DisplayUtils.isNetworkUnreachable(activity)) {
            showLoginMessage(activity.getString(R.string.network_is_unreachable));
            return;
        }
        showLoginMessage(null);
        EvernoteSession.LoginCredentials credentials = new EvernoteSession.LoginCredentials();
        credentials.username = username;
        credentials.password = password;
        activity.loginAction(credentials);
    }

    private void showLoginMessage(String message) {
        if (loginMsgView != null) {
            loginMsgView.setText(message);
            loginMsgView.setVisibility(message == null ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Opens the password reset page of the host.
     */
    public void onForgotPasswordClicked() {
        activity.showFragment(LandingActivity.RESET_FRAGMENT_TAG);
    }

    /**
     * Brings the form in line with the host's state: the typed name stays, the message of an earlier attempt goes.
     */
    public void updateLoginViews() {
        showLoginMessage(null);
    }

    /**
     * The bootstrap profile (service) changed: the form is shown afresh.
     */
    public void refreshViews() {
        updateLoginViews();
    }

    /**
     * An event of the host's login (the bootstrap info) arrived.
     */
    public void handleActivityEvent(ActivityEvent event) {
        onBootstrapInfoReceived(event);
    }

    /**
     * An access token of a third-party sign-in arrived.
     */
    public abstract void onAccessTokenReceived(String accessToken);
}
