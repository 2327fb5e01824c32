/*
 * Login screen reached from a WeChat flow that reuses the inherited form with its own layout and
 * sends a tracker event for each user action. Pressing login first asks WechatLoginHelper for the
 * login status. A 404 code hands off to LoginHelper.showLoginErrorAndReturn, and any other code
 * continues to loginToConnect, which runs the inherited login. The create-account link opens the
 * mobile signup page, and dialog 988 lets the user retry the connect step. Like the CTDID variant,
 * the instance is retained, and becoming visible makes it the activity's current fragment.
 */
package com.evernote.ui.landing;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evernote.client.tracker.Tracker;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.obnevio.R;
import com.obnevio.login.LoginHelper;
import com.obnevio.wxapi.JsonCallback;
import com.obnevio.wxapi.WechatLoginHelper;

import org.json.JSONObject;

public class LoginFragmentFromWechat extends LoginFragmentV7<LandingActivityV7> {
    @Override
    public void onContentViewCreated(ViewGroup viewGroup) {
        super.onContentViewCreated(viewGroup);
        setupWechatFormViews();
    }

    @Override
    public void onForgotPasswordClicked() {
        // Logs the event first, then runs the parent flow unchanged.
        Tracker.trackEvent("account_login", "wechat_login", "forgot_password", null);
        super.onForgotPasswordClicked();
    }

    @Override
    public void performLogin() {
        Tracker.trackEvent("account_login", "wechat_login", "create_account_directly", null);
        // Login does not start here directly; it starts only through loginToConnect once the
        // callback reports a code other than 404.
        new WechatLoginHelper(null).checkLoginStatus(new JsonCallback() {
            @Override
            public void onResult(JSONObject data) {
                // optInt returns 0 when the response has no code field, and 0 takes the else
                // branch, so a missing code proceeds to login.
                int status = data.optInt("code");
                //授权已失效，需要用户重新授权
                if (status == 404) {
                    LoginHelper.showLoginErrorAndReturn(activity);
                    Tracker.trackEvent("account_login", "show_wechat_login_dialog", "session_expired", null);
                } else {
                    loginToConnect();
                }
            }
        });
    }

    /**
     * Shared by performLogin and the OK button of dialog 988. It skips the status check and goes
     * straight to the LoginFragmentV7 login path.
     */
    protected void loginToConnect() {
        Tracker.trackEvent("account_login", "wechat_login", "login_to_connect", null);
        boolean expungeUserFlow = WechatLoginHelper.expungeUserFlow;
        super.performLogin();
    }

    /**
     * Call after the content view exists, because rootView and usernameEdit are used without null
     * checks. The create-account link opens the mobile-number signup page.
     */
    public void setupWechatFormViews() {
        View vCreateAccount = rootView.findViewById(R.id.create_account_view);
        vCreateAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //切换到创建账号页面
                activity.showWechatCreateWithMobilePage();
                Tracker.trackEvent("account_login", "wechat_login", "switch_to_signup_page", null);
            }
        });
        usernameEdit.requestFocus();

        // The message view and password field are null-checked because the layout may not provide
        // them; a missing one is left alone.
        if (loginMsgView != null)
            loginMsgView.setVisibility(View.GONE);
        if (passwordEdit != null)
            passwordEdit.setText("");
    }

    @Override
    public Dialog buildDialog(final int dialogId) {
        // For 988 the OK button retries the connect step instead of only closing. 990 matches the
        // CTDID variant, and any other id goes to the parent.
        if (dialogId == 988) {
            return new ENAlertDialogBuilder(activity).setTitle(R.string.wechat_auth_expire_title).setMessage(R.string.wechat_auth_expire_desc).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    loginToConnect();
                }
            }).setCancelable(true).create();
        }
        if (dialogId == 990) {
            return new ENAlertDialogBuilder(activity).setTitle(R.string.wechat_username_invalid_title).setMessage(R.string.wechat_username_invalid_desc).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    activity.betterRemoveDialog(dialogId);
                }
            }).setCancelable(true).create();
        }
        return super.buildDialog(dialogId);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.landing_login_fragment_wechat_binding;
    }

    /**
     * Empty, so the parent's refresh calls after view creation and activity events change nothing
     * in this layout.
     */
    @Override
    public void updateLoginViews() {

    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Retains the instance across configuration changes.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // Removes any username click listener set by the parent; usernameEdit must be bound by
        // then.
        usernameEdit.setOnClickListener(null);
        return v;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Skipped until the fragment has an activity.
        if (isVisibleToUser && activity != null) {
            activity.setCurrentFragment(this);
            activity.prepareAuthLayout();
        }
    }
}
