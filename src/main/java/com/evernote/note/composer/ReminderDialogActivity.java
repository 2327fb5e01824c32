/*
 * Quick reminder screen that survives recreation. It writes the date, the title text and the
 * notebook choice to the saved state, including the linked and business flags and the velviTraGuid
 * values. It reads them back in onCreate once the parent has set up its views.
 */
package com.evernote.note.composer;

import android.os.Bundle;
import android.text.TextUtils;

import com.evernote.util.ToastUtils;
import com.obnevio.R;
import logging2.Logger2;

public class ReminderDialogActivity extends QuickReminderActivity {
    protected static final Logger2 LOG7 = Logger2.forClass(ReminderDialogActivity.class);

    @Override
    protected void onCreate(Bundle bundle) {
        LOG7.debug("ReminderDialogActivity:onCreate()", null);
        super.onCreate(bundle);
        if (getIntent() == null) {
            LOG7.error("ReminderDialogActivity:intent is null", null);
            ToastUtils.show(R.string.operation_failed, 1, 0);
            finish();
            return;
        }
        // Restoring after super.onCreate overrides what the parent set, and the keys must match
        // those in onSaveInstanceState; a missing key gives date 0, null strings and false flags.
        if (bundle != null) {
            setReminderDate(bundle.getLong("SI_REMINDER_DATE", 0L));
            this.titleField.setText(bundle.getString("SI_REMINDER_TEXT"));
            this.notebookGuid = bundle.getString("SI_REMINDER_NB_GUID", null);
            this.notebookTitle = bundle.getString("SI_REMINDER_NB_NAME", null);
            this.linkedNotebook = bundle.getBoolean("SI_REMINDER_NB_IS_LINKED", false);
            this.businessNotebook = bundle.getBoolean("SI_PICK_IN_BUSINESS", false);
            this.velviTraGuid = bundle.getString("SI_CO_SPACE_GUID", null);
            this.velviTraNotebookGuid = bundle.getString("SI_CO_SPACE_NOTEBOOK_GUID", null);
        }
        LOG7.debug("ReminderDialogActivity:init done", null);
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putLong("SI_REMINDER_DATE", this.reminderDate);
        String obj = this.titleField.getText().toString();
        if (!TextUtils.isEmpty(obj)) {
            bundle.putString("SI_REMINDER_TEXT", obj);
        }
        String str = this.notebookGuid;
        if (str != null) {
            bundle.putString("SI_REMINDER_NB_GUID", str);
        }
        String str2 = this.notebookTitle;
        if (str2 != null) {
            bundle.putString("SI_REMINDER_NB_NAME", str2);
        }
        String str3 = this.velviTraGuid;
        if (str3 != null) {
            bundle.putString("SI_CO_SPACE_GUID", str3);
        }
        String str4 = this.velviTraNotebookGuid;
        if (str4 != null) {
            bundle.putString("SI_CO_SPACE_NOTEBOOK_GUID", str4);
        }
        bundle.putBoolean("SI_REMINDER_NB_IS_LINKED", this.linkedNotebook);
        bundle.putBoolean("SI_PICK_IN_BUSINESS", this.businessNotebook);
    }

    @Override
    public String getGAName() {
        return "ReminderDialogActivity";
    }
}
