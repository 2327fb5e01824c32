/*
 * Saves a new reminder subscription level for one linked notebook, then refreshes the note list on
 * the UI thread. run does the content-provider update on its own thread, then posts a task that
 * applies the level as the list's reminder filter, shows a subscribed or unsubscribed toast if
 * asked, and updates the toolbar. The posted task does nothing if the fragment has detached or now
 * shows a different notebook.
 */
package com.evernote.ui;

import android.content.ContentValues;
import android.text.TextUtils;

import com.evernote.publicinterface.ProviderContract;
import com.evernote.util.ToastUtils;
import com.obnevio.R;
import app.types.NotificationLevel;

class ReminderSubscriptionRunnable implements Runnable {
    final NoteListFragment fragment;
    final NotificationLevel subscription;
    final String base;
    final boolean showToast;

    ReminderSubscriptionRunnable(NoteListFragment noteListFragment, NotificationLevel notificationLevel, String str, boolean z) {
        this.fragment = noteListFragment;
        this.subscription = notificationLevel;
        this.base = str;
        this.showToast = z;
    }

    @Override // java.lang.Runnable
    public void run() {
        ContentValues contentValues = new ContentValues();
        // The row is flagged as dirty together with the new level.
        contentValues.put("are_subscription_settings_dirty", 1);
        contentValues.put("subscription_settings", Integer.valueOf(this.subscription.getValue()));
        try {
            // The selection skips rows that already have this level. For example, if the row
            // already stores the same value, no row changes, but the UI task is still posted
            // because the update count is not checked.
            this.fragment.getAccount().getTimeProvider().update(ProviderContract.LinkedNotebooks.CONTENT_URI, contentValues, "guid= ? AND subscription_settings != ?", new String[]{this.base, "" + this.subscription.getValue()});
            this.fragment.uiHandler.post(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    if (!ReminderSubscriptionRunnable.this.fragment.isAttachedToActivity()) {
                        return;
                    }
                    ReminderSubscriptionRunnable reminderSubscriptionRunnable = ReminderSubscriptionRunnable.this;
                    String str = reminderSubscriptionRunnable.fragment.notebookGuid;
                    // A null notebookGuid or a different one means the fragment no longer shows
                    // this notebook, so neither the filter nor the toolbar is updated.
                    if (str == null || !str.equals(reminderSubscriptionRunnable.base)) {
                        return;
                    }
                    ReminderSubscriptionRunnable reminderSubscriptionRunnable2 = ReminderSubscriptionRunnable.this;
                    NoteListFragment noteListFragment = reminderSubscriptionRunnable2.fragment;
                    NotificationLevel level = reminderSubscriptionRunnable2.subscription; noteListFragment.setReminderFilter(level);
                    if (reminderSubscriptionRunnable2.showToast) {
                        // NONE selects the unsubscribed message, and any other level selects the
                        // subscribed one.
                        int i = level == NotificationLevel.NONE ? R.string.unsubscribed_to_reminders_in : R.string.subscribed_to_reminders_in;
                        // No toast is shown without a notebook name, because the name is the
                        // format argument of the message.
                        if (!TextUtils.isEmpty(noteListFragment.notebookName)) {
                            BetterFragmentActivity activity = ReminderSubscriptionRunnable.this.fragment.mActivity;
                            if (activity != null) {
                                ToastUtils.show(String.format(((EvernoteFragmentActivity) activity).getString(i), ReminderSubscriptionRunnable.this.fragment.notebookName), 0);
                            }
                        }
                    }
                    ReminderSubscriptionRunnable.this.fragment.updateToolbar();
                }
            });
        } catch (Exception e) {
            // If the update throws, the error is only logged and the UI task is never posted.
            NoteListFragment.LOG.error("unable to update reminder subscription: ", e);
        }
    }
}
