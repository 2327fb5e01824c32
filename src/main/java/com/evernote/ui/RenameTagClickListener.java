/*
 * On a dialog button click, reads and trims the entered name and dismisses the dialog. If the
 * fragment is still attached and the tag label is not visible, it tracks the edit and queues a
 * rename-tag job for EvernoteService with the tag guid, the new name and the current account.
 */
package com.evernote.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.evernote.client.EvernoteService;
import com.evernote.client.tracker.Tracker;
import com.evernote.util.AccountUtils;

class RenameTagClickListener implements DialogInterface.OnClickListener {
    final EditText text;
    final EvernoteFragment fragment;
    final TextView tagLabel;
    final EvernoteFragmentActivity activity;
    final String tagGuid;

    RenameTagClickListener(EditText text, EvernoteFragment fragment, TextView tagLabel, EvernoteFragmentActivity activity, String tagGuid) {
        this.text = text;
        this.fragment = fragment;
        this.tagLabel = tagLabel;
        this.activity = activity;
        this.tagGuid = tagGuid;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Leading and trailing spaces are dropped, and an empty result is still sent as the name.
        String nameText = this.text.getText().toString().trim();
        dialog.dismiss();

        // With a null or detached fragment nothing is sent, but the dialog has already been
        // dismissed.
        BetterFragment frag = this.fragment;
        if(frag != null) {
            if(frag.isAttachedToActivity()) {
                // 0 is View.VISIBLE, so the rename is sent only when the label is invisible or
                // gone.
                if(this.tagLabel.getVisibility() != 0) {
                    Tracker.trackEvent("tag-edited", "tag_menu", "tag_renamed");
                    Intent serviceIntent = new Intent("com.obnevio.action.RENAME_TAG", null, this.activity, EvernoteService.class);
                    serviceIntent.putExtra("tag_guid", this.tagGuid);
                    serviceIntent.putExtra("tag_name", nameText);
                    AccountUtils.accountManager().putAccountInIntent(serviceIntent, this.activity.getAccount());
                    EvernoteService.enqueueJob(serviceIntent);
                }
            }
        }
    }
}
