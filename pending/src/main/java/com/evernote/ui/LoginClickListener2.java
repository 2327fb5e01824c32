package com.evernote.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.obnevio.login.LoginHelper;

class LoginClickListener2 implements View.OnClickListener {

    final NoteListFragment fragment;

    LoginClickListener2(NoteListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // A logged-in user gets the composer for the list's notebook. Without a login, an empty
        // notebookGuid shows the login screen and any other value shows the bind account screen.
        LoginHelper.checkLogin(fragment.getPageContext(), new LoginHelper.Callback() {
            @Override
            public void onLoggedIn() {
                NoteListFragment fragment = LoginClickListener2.this.fragment;
                Intent intent = NoteListFragment.createComposerIntent(fragment, fragment.listFilter.getGuid(), false);
                LoginClickListener2.this.fragment.startActivity(intent);
            }

            @Override
            public void onLoginRequired() {
                if (TextUtils.isEmpty(LoginClickListener2.this.fragment.notebookGuid)) {
                    LoginHelper.showLogin(LoginClickListener2.this.fragment.mActivity);
                } else {
                    LoginHelper.showBindAccount(LoginClickListener2.this.fragment.mActivity);
                }
            }
        });
    }
}
