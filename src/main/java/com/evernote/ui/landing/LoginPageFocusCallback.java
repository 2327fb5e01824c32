/*
 * Second stage of the login-page handoff. Once the inner login slot is ready it configures the
 * WeChat login form (slot 4) or the standard one (slot 1), prefills the username captured by
 * LoginPageCallback and copies the hint and mode flags onto it. It then clears the StateFragment's
 * listener so it runs only once.
 */
package com.evernote.ui.landing;

import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.evernote.adapter.EvernoteFragmentPagerAdapter;

class LoginPageFocusCallback implements EvernoteFragmentPagerAdapter.PageChangeListener {
    final LoginPageCallback callback;
    final String username;

    LoginPageFocusCallback(LoginPageCallback LoginpageCallback, String str) {
        this.callback = LoginpageCallback;
        this.username = str;
    }

    @Override
    public void onItemInstantiated(int i, Fragment fragment) {
    }

    @Override
    public void onDataSetChanged() {
    }

    @Override
    public void onPageReady() {
        LoginFragmentV7 loginFragment;
        if (callback.wechatLogin) {
            LoginFragmentFromWechat loginFrg = (LoginFragmentFromWechat) callback.landing.getStateFragment().getFragment(4);
            loginFragment = loginFrg;
            loginFrg.setupWechatFormViews();
        } else {
            loginFragment = this.callback.landing.getLoginFragment();
            // The standard form also moves focus to its username field; the WeChat form only sets
            // up its form views.
            EditText editText = loginFragment.usernameEdit;
            if (editText != null) {
                editText.requestFocus();
            }
        }
        loginFragment.setPrefillUsername(this.username);
        // flag1 carries showLoginPage's isDoingWechatLogin and controls the WeChat hint; flag2,
        // flag3 and flag4 are the auto, mobile and CTDID login flags.
        loginFragment.wechatHintView.setVisibility(this.callback.flag1 ? View.VISIBLE : View.GONE);
        loginFragment.isAutoLogin = this.callback.flag2;
        loginFragment.isMobileLogin = this.callback.flag3;
        loginFragment.isCtdidLogin = this.callback.flag4;
        this.callback.landing.getStateFragment().setPageListener(null);
    }
}
