/*
 * Base login fragment for the landing screens, generic over the hosting activity type and built on
 * LoginFragment. onCreateView lets the parent inflate the layout, then binds the title, message
 * and focus-stealer views and positions the message view. It then lets subclasses refresh through
 * updateLoginViews and finally calls onViewsInitialized. The soft keyboard swaps between two title
 * views. Login first requests bootstrap info from the activity, then runs the parent login and
 * sets the WidgetFleActivity show flag.
 */
package com.evernote.ui.landing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evernote.Evernote;
import com.evernote.ui.widget.EvernoteEditText;
import com.evernote.ui.widgetfle.WidgetFleActivity;
import com.obnevio.R;

import app.auth.rpc.ActivityEvent;
import logging2.Logger2;

public class LoginFragmentV7<T extends LandingActivityV7> extends LoginFragment<T> {
    protected static final Logger2 logger = Logger2.forClass(LoginFragmentV7.class);

    private TextView loginTitle;
    private TextView loginTitleOpenKeyboard;

    /**
     * Takes focus when back is pressed in the password field, pulling focus off that field.
     */
    public View focusStealer;

    public LoginFragmentV7() {
        Evernote.isOfflineMode();
    }

    @Override
    public void onAccessTokenReceived(String accessToken) {

    }

    @Override
    protected void performLogin() {
        // Bootstrap info is requested before the inherited login runs. The widget flag is set
        // after the parent call returns, whatever that call did.
        activity.getBootstrapInfo();
        super.performLogin();
        WidgetFleActivity.setShouldShowWidgetFle(activity, true);
    }

    public void setPrefillUsername(String username) {
        // Before the view exists, the name is stored as the EXTRA_PREFILL_USERNAME argument, which
        // replaces any earlier arguments bundle. After that, it goes straight into prefillUsername
        // and the field.
        if (usernameEdit != null) {
            prefillUsername = username;
            usernameEdit.setText(username);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("EXTRA_PREFILL_USERNAME", username);
            setArguments(bundle);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logger.debug("onCreateView() - called", null);
        ViewGroup group = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
        focusStealer = group.findViewById(R.id.focus_stealer);
        loginTitle = group.findViewById(R.id.login_title);
        loginTitleOpenKeyboard = group.findViewById(R.id.login_title_open_keyboard);
        loginMsgView = group.findViewById(R.id.yx_login_msg);
        TextView mResetPwdTip = group.findViewById(R.id.yx_login_reset_password_tip);
        // loginMsgView is used unchecked here, so the inflated layout must contain yx_login_msg
        // with LinearLayout params, or this line throws.
        LandingLayoutUtils.applyBottomMargin(loginMsgView, (LinearLayout.LayoutParams) loginMsgView.getLayoutParams(), getResources());

        // Runs after the views are bound, so overrides can use them.
        updateLoginViews();

        // Back pressed inside the password field moves focus to focusStealer.
        passwordEdit.setBackListeningInterface(new EvernoteEditText.BackListeningInterface() {
            @Override
            public void onBackPressed() {
                focusStealer.requestFocus();
            }
        });

        onViewsInitialized();

        return group;
    }

    @Override
    public boolean onSoftKeyboardStateChanged(boolean show) {
        // While the keyboard is shown, loginTitle is hidden and loginTitleOpenKeyboard is visible;
        // closing it reverses this. Either title may be missing from the layout. The method
        // returns false in every case.
        if (loginTitle != null) {
            loginTitle.setVisibility(show ? View.GONE : View.VISIBLE);
        }
        if (loginTitleOpenKeyboard != null) {
            loginTitleOpenKeyboard.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        return false;
    }

    @Override
    public void handleActivityEvent(ActivityEvent event) {
        super.handleActivityEvent(event);
        // Refreshes the login views after the parent has handled each activity event.
        updateLoginViews();
    }


    @Override
    protected int getLayoutResId() {
        return R.layout.landing_login_fragment_v7_visual_cleanup;
    }

}
