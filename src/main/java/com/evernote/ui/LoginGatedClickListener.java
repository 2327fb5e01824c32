/*
 * Opens a message screen for the current list entity only after the user's identity is verified.
 * Otherwise it shows a bind-mobile dialog, which one depending on whether a notebook guid is set.
 */
package com.evernote.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.obnevio.login.LoginHelper;

final class LoginGatedClickListener implements View.OnClickListener {

    final NoteListFragment fragment;

    LoginGatedClickListener(NoteListFragment noteListFragment) {
        this.fragment = noteListFragment;
    }

    @Override
    public void onClick(View view) {
        // The check reports back through the callback, so the outcome is handled in onVerified or
        // onUnverified and not on return.
        LoginHelper.checkIdentityVerified(this.fragment.getHostActivity(), new LoginHelper.VerificationCallback() {
            @Override
            public void onVerified() {
                Intent intent;
                NoteListFragment noteListFragment = LoginGatedClickListener.this.fragment;
                // The intent is built from the entity helper's guid with the flag false and is
                // started from the fragment.
                intent = NoteListFragment.createMessageIntent(noteListFragment, noteListFragment.entityHelperBase.getGuid(), false);
                LoginGatedClickListener.this.fragment.startActivity(intent);
            }

            @Override
            public void onUnverified() {
                // TextUtils.isEmpty treats null and "" alike, so either one gives the default
                // dialog. Any other value gives the notebook-share dialog.
                if (TextUtils.isEmpty(LoginGatedClickListener.this.fragment.notebookGuid2)) {
                    LoginHelper.showDefaultBindMobileDialog(LoginGatedClickListener.this.fragment.mActivity);
                } else {
                    LoginHelper.showNotebookShareBindMobileDialog(LoginGatedClickListener.this.fragment.mActivity);
                }
            }
        });
    }
}
