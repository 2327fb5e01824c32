package com.evernote.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.TimeZone;

import app.model2.NoteStoreClient;
import model2.UserSetting;

import com.evernote.client.Account2;
import com.evernote.client.AccountInfo2;
import com.evernote.client.EvernoteSession;
import com.evernote.client.SyncConnection;
import com.evernote.provider.ProviderQueries;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.widget.EvernoteWidgetListService;

import logging2.Logger2;

/**
 * Reminder helpers: a note's reminder read back from the notes provider, the account's time zone
 * kept on the server (reminder emails are sent in it), and the widgets told when the user reorders
 * the reminder list.
 */
public final class ReminderUtils {

    static final Logger2 LOG = Logger2.forClass(ReminderUtils.class);

    /** What a reminder row converts to: its sort key in the reminder list, the due date. */
    public static class TaskSummary {
        public long sortKey;
    }

    private ReminderUtils() {
    }

    /**
     * The user reordered the reminders: the list widgets reload their rows, which show reminders
     * in that order.
     */
    public static void sendReminderViewOrderChanged(@NonNull Context context) {
        LOG.debug("sendReminderViewOrderChanged from " + context.getClass().getSimpleName(), null);
        EvernoteWidgetListService.dispatch(new Intent(Intent.ACTION_RUN)
                .putExtra("CAUSE_OF_UPDATE", "REMINDER_VIEW_ORDER_CHANGED")
                .putExtra("EXTRA_NOTIFY_DATA_CHANGED", true));
    }

    /** A reminder was set, changed or removed: the list widgets reload, as they list reminders. */
    public static void notifyRemindersChanged() {
        EvernoteWidgetListService.dispatch(new Intent(Intent.ACTION_RUN)
                .putExtra("CAUSE_OF_UPDATE", "REMINDERS_CHANGED")
                .putExtra("EXTRA_NOTIFY_DATA_CHANGED", true));
    }

    /**
     * Writes the device's time zone to the server's TIMEZONE user setting when the account holds
     * another one, then keeps it in the account. Server errors are passed to the caller.
     */
    public static void syncTimeZone(@NonNull Account2 account, @NonNull EvernoteSession session) throws Exception {
        AccountInfo2 info = account.getAccountInfo();
        String deviceZone = TimeZone.getDefault().getID();
        if (TextUtils.equals(deviceZone, info.getTimezone())) {
            return;
        }
        LOG.debug("syncTimeZone: " + info.getTimezone() + " -> " + deviceZone, null);
        SyncConnection<NoteStoreClient> connection = session.getSyncConnection();
        try {
            connection.getNoteStore().updateUserSetting(session.getAuthenticationToken(), UserSetting.TIMEZONE, deviceZone);
        } finally {
            connection.release();
        }
        info.setTimezone(deviceZone, true);
    }

    /**
     * The reminder of a note (of a linked notebook when linkedNotebookGuid is given), logged and
     * returned; null when the note has none. openOnly leaves out a reminder already marked done.
     */
    @Nullable
    public static TaskSummary query(@NonNull Account2 account, @NonNull String noteGuid,
                                    @Nullable String linkedNotebookGuid, boolean openOnly) {
        boolean linked = !TextUtils.isEmpty(linkedNotebookGuid);
        String where = "guid=? AND task_due_date IS NOT NULL" + (openOnly ? " AND task_complete_date IS NULL" : "");
        ProviderQueries.UriQueryBuilder builder = linked
                ? ProviderQueries.forUri(ProviderContract.LinkedNotes.CONTENT_URI)
                : ProviderQueries.forUri(ProviderContract.Notes.CONTENT_URI);
        if (linked) {
            builder.columns("guid", "title", "task_due_date", "linked_notebook_guid");
        } else {
            builder.columns("guid", "title", "task_due_date");
        }
        builder.where(where).args(noteGuid);
        return (TaskSummary) builder.execute(account).first(new ReminderInfoConverter(account)).orElse(null);
    }
}
