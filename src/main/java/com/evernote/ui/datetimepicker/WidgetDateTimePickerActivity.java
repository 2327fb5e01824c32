/*
 * Widget variant of the picker: instead of returning a result, it applies the chosen reminder date
 * to a note by enqueuing a change-reminder-date Intent on ReminderService. It needs a note guid
 * from the Intent or from saved state, and finishes at once with a toast when there is none. After
 * the base onCreate has attached its callback, this class replaces it, so choosing a new time or
 * removing an existing date sends the change. Every button path ends in finish.
 */
package com.evernote.ui.datetimepicker;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.evernote.client.ReminderService;
import com.evernote.messages.MessageTrigger;
import com.evernote.ui.EvernoteFragment;
import com.evernote.util.AccountUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.R;

import java.util.Calendar;

import logging2.Logger2;

public class WidgetDateTimePickerActivity extends DateTimePickerActivity {
    protected static final Logger2 WIDGET_LOG = logging2.Logger2.forTag("WidgetDateTimePickerActivity");
    protected String noteGuid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.mShowDialogCallOrigin = MessageTrigger.TriggerPoint.FROM_WIDGET;
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            this.noteGuid = intent.getStringExtra("EXTRA_NOTE_GUID");
        }
        if (savedInstanceState != null) {
            // Saved state overrides the Intent value when it holds the key.
            this.noteGuid = savedInstanceState.getString("SI_NOTE_GUID", this.noteGuid);
        }
        // A missing or empty guid ends the activity here, before the widget callback is attached.
        if (TextUtils.isEmpty(this.noteGuid)) {
            ToastUtils.show(R.string.operation_failed, 1, 0);
            finish();
            return;
        }
        // 524288 is WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED, which lets the picker appear
        // over the lock screen.
        getWindow().addFlags(524288);
        EvernoteFragment btf = this.mMainFragment;
        if (btf != null && (btf instanceof ENPickerDialogFragment)) {
            ((ENPickerDialogFragment) btf).listener = new ENPickerDialogFragment.PickerCallback() {

                @Override
                public void onNeutralClick() {
                }

                @Override
                public void onDateSet(Calendar calendar) {
                    try {
                        calendar.set(14, 0);
                        calendar.set(13, 0);
                        WidgetDateTimePickerActivity.WIDGET_LOG.debug("got set time of: " + calendar.toString(), null);
                        long t = calendar.getTime().getTime();
                        // Seconds and milliseconds are already zeroed, so an original date that
                        // carries seconds never equals t; only an exact match skips the service
                        // call.
                        if (WidgetDateTimePickerActivity.this.originalDate == t) {
                            WidgetDateTimePickerActivity.WIDGET_LOG.debug("time not changed", null);
                        } else {
                            changeReminderDate(t);
                        }
                    } catch (Exception e) {
                        // Any failure is logged, and the activity still finishes below.
                        WidgetDateTimePickerActivity.WIDGET_LOG.error("dateTimePicked", e);
                    }
                    WidgetDateTimePickerActivity.this.finish();
                }

                @Override
                public void onNegativeClick() {
                    try {
                        // With no existing date there is nothing to remove, so the press only
                        // closes the picker.
                        if (WidgetDateTimePickerActivity.this.originalDate > 0) {
                            WidgetDateTimePickerActivity.WIDGET_LOG.debug("removing date on reminder", null);
                            changeReminderDate(0);
                        }
                    } catch (Exception e) {
                        WidgetDateTimePickerActivity.WIDGET_LOG.error("cancelPressed", e);
                    }
                    WidgetDateTimePickerActivity.this.finish();
                }

                private void changeReminderDate(long dueDate) {
                    // Carries the account, the note guid and the new due date; onNegativeClick
                    // passes 0 here to clear the date.
                    Intent reminderDateChangedIntent = new Intent("com.evernote.client.ReminderService.action.CHANGE_REMINDER_DATE");
                    AccountUtils.accountManager().addAccountToIntent(reminderDateChangedIntent, WidgetDateTimePickerActivity.this.getAccount());
                    reminderDateChangedIntent.putExtra("EXTRA_REMINDER_NOTE_GUID", WidgetDateTimePickerActivity.this.noteGuid);
                    reminderDateChangedIntent.putExtra("EXTRA_REMINDER_NEW_DUE_DATE", dueDate);
                    ReminderService.enqueue(reminderDateChangedIntent);
                }
            };
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a non-empty guid is saved; otherwise onCreate falls back to the Intent extra.
        if (!TextUtils.isEmpty(this.noteGuid)) {
            outState.putString("SI_NOTE_GUID", this.noteGuid);
        }
    }
}
