/*
 * Click handler on the note list that gates composing a new message behind LoginHelper's identity
 * check. The check's callback either opens the composer or shows one of two bind-mobile dialogs.
 */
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
        // A verified user gets the composer for the list's notebook. Without verification, an empty
        // notebookGuid shows the note bind-mobile dialog and any other value the notebook one.
        LoginHelper.checkIdentityVerified(fragment.mActivity, new LoginHelper.VerificationCallback() {
            @Override
            public void onVerified() {
                NoteListFragment fragment = LoginClickListener2.this.fragment;
                // The composer target comes from the entity helper's GUID, while the unverified
                // branch only reads getNotebookGuid(), so the two values are looked up separately.
                Intent intent = NoteListFragment.createMessageIntent(fragment, fragment.getEntityHelperBase().getGuid(), false);
                LoginClickListener2.this.fragment.startActivity(intent);
            }

            @Override
            public void onUnverified() {
                // TextUtils.isEmpty treats both null and "" as empty, so a missing notebook GUID
                // also gets the default bind-mobile dialog rather than the notebook one.
                if (TextUtils.isEmpty(LoginClickListener2.this.fragment.getNotebookGuid())) {
                    LoginHelper.showDefaultBindMobileDialog(LoginClickListener2.this.fragment.mActivity);
                } else {
                    LoginHelper.showNotebookShareBindMobileDialog(LoginClickListener2.this.fragment.mActivity);
                }
            }
        });
    }
}
