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

    /**
     * The note list opens only after login is verified against the host activity.
     */
    @Override
    public void onClick(View view) {
        LoginHelper.verifyLogin(this.fragment.getHostActivity(), new LoginHelper.VerificationCallback() {
            @Override
            public void onSuccess() {
                Intent intent;
                NoteListFragment noteListFragment = LoginGatedClickListener.this.fragment;
                // The intent targets the guid held by entityHelperBase, not notebookGuid2.
                intent = NoteListFragment.buildIntent(noteListFragment, noteListFragment.entityHelperBase.getGuid(), false);
                LoginGatedClickListener.this.fragment.startActivity(intent);
            }

            @Override
            public void onFailure() {
                // TextUtils.isEmpty treats null as empty, so a missing notebookGuid2 gets the
                // general login prompt. Otherwise the notebook-specific prompt is shown.
                if (TextUtils.isEmpty(LoginGatedClickListener.this.fragment.notebookGuid2)) {
                    LoginHelper.promptLogin(LoginGatedClickListener.this.fragment.mActivity);
                } else {
                    LoginHelper.promptLoginForNotebook(LoginGatedClickListener.this.fragment.mActivity);
                }
            }
        });
    }
}
