/*
 * Login screen that reuses the inherited login form with its own layout, links its create-account
 * view to the CTDID signup page and adds one extra alert dialog. After the parent builds the
 * content view, setupFormViews resets the form: focus goes to the username field, the message view
 * is hidden and the password is cleared. The instance is retained across configuration changes.
 * When it becomes visible, it registers as the activity's current fragment and asks the activity
 * to prepare the auth layout.
 */
package com.evernote.ui.landing;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.obnevio.R;

public class LoginFragmentFromCTDID extends LoginFragmentV7<LandingActivityV7> {
    @Override
    public void onContentViewCreated(ViewGroup viewGroup) {
        super.onContentViewCreated(viewGroup);
        // Runs only after the parent has bound rootView and usernameEdit, which setupFormViews
        // uses without null checks.
        setupFormViews();
    }

    @Override
    public void onForgotPasswordClicked() {
        super.onForgotPasswordClicked();
    }

    @Override
    public void performLogin() {
        super.performLogin();
    }

    /**
     * Call only after the content view exists, because rootView and usernameEdit must already be
     * bound. The message view and password field are null-checked; a missing one is skipped.
     */
    public void setupFormViews() {
        View vCreateAccount = rootView.findViewById(R.id.create_account_view);
        vCreateAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //切换到创建账号页面
                activity.showCtdidSignupPage();
            }
        });
        usernameEdit.requestFocus();

        if (loginMsgView != null)
            loginMsgView.setVisibility(View.GONE);
        if (passwordEdit != null)
            passwordEdit.setText("");
    }

    @Override
    public Dialog buildDialog(final int dialogId) {
        // Id 990 builds the invalid-username alert, whose OK button removes it through the
        // activity; every other id falls through to the parent's builder.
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
        return R.layout.landing_login_fragment_ctdid_binding;
    }

    /**
     * Left empty, so the parent's refresh calls, after view creation and after each activity
     * event, leave this layout as setupFormViews set it.
     */
    @Override
    public void updateLoginViews() {

    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Keeps this fragment instance across configuration changes, so its fields survive
        // rotation.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // Drops any click listener the parent put on the username field; usernameEdit must already
        // be bound by the parent's onCreateView.
        usernameEdit.setOnClickListener(null);
        return v;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Skipped while activity is still null, as when the hint is set before the fragment is
        // attached.
        if (isVisibleToUser && activity != null) {
            activity.setCurrentFragment(this);
            activity.prepareAuthLayout();
        }
    }
}
