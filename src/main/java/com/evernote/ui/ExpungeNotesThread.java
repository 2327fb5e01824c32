/*
 * Reads the account's update count on a background thread. Then, if the fragment is still
 * attached, it shows the expunge-note dialog on the UI thread with that count, the note list and
 * the expunge flag.
 */
package com.evernote.ui;

import com.evernote.client.Account2;

import java.util.List;

class ExpungeNotesThread extends Thread {

    final Account2 account;

    final EvernoteFragment fragment;

    final List notes;

    final boolean expunge;

    ExpungeNotesThread(Account2 account, EvernoteFragment evernotefragment, List list, boolean flag) {
        this.account = account;
        fragment = evernotefragment;
        notes = list;
        expunge = flag;
    }

    @Override
    public void run() {
        final int usn = account.getUiHelper().getUpdateCount(false);
        // Attachment is checked after the count is read, so no dialog is shown for a fragment that
        // was detached meanwhile.
        if(!fragment.isAttachedToActivity())
            return;
        fragment.mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                NoteListDialogHelper.ExpungeNoteDialogFragment.newInstance(usn, true, notes, expunge).show(fragment.getChildFragmentManager(), "ExpungeNoteDialogFragment");
            }
        });
    }
}
