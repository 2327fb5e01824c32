/*
 * A dialog button listener that opens the note with the given guid and then finishes the current
 * activity.
 */
package com.evernote.ui.note;

import android.content.DialogInterface;
import android.content.Intent;


import com.evernote.util.AccountUtils;

import flags.FeatureFlags;

class ViewNoteClickListener implements DialogInterface.OnClickListener {
    final CeNoteFragment fragment;
    final String guid;

    ViewNoteClickListener(CeNoteFragment fragment, String s) {
        this.fragment = fragment;
        this.guid = s;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        Intent intent = AccountUtils.accountManager().getAccount().getUiHelper().getViewNoteIntent(this.guid, true);
        // When the account's UI helper returns no intent, one is built by hand: the VIEW_NOTE
        // action, the activity class from the feature flags, the guid as the note_guid extra, and
        // an added flag.
        if (intent == null) {
            intent = new Intent("com.obnevio.action.VIEW_NOTE");
            intent.setClass(this.fragment.getContext(), FeatureFlags.NoteActivityProvider.getActivityClass());
            intent.putExtra("note_guid", this.guid);
            intent.addFlags(67108864);
        }
        this.fragment.startActivity(intent);
        this.fragment.finishActivity();
    }
}
