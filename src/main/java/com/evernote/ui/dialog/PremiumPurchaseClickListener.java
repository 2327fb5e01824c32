package com.evernote.ui.dialog;

import android.view.View;
import android.widget.AdapterView;

import com.evernote.AppPrefs;
import com.evernote.client.Account2;

/**
 * The quick note's account picker: the picked account becomes the one the note is saved to
 * (for this screen only, the app's active account stays), and is remembered in
 * quickNotificationNoteContext so the next quick note preselects it.
 */
class PremiumPurchaseClickListener implements AdapterView.OnItemSelectedListener {
    final QuickNoteDialogActivity activity;

    PremiumPurchaseClickListener(QuickNoteDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (position < 0 || position >= activity.accountAdapter.getCount()) {
            return;
        }
        Account2 picked = activity.accountAdapter.getAccount(position);
        if (picked == null || !picked.isUsable()) {
            return;
        }
        AppPrefs.quickNotificationNoteContext.setValue(picked.getUserId());
        if (!picked.equals(activity.getAccount())) {
            activity.setAccount(picked, false);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // The current account stays.
    }
}
