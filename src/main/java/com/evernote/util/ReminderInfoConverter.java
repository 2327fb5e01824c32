/*
 * Turns one cursor row of guid, title, due date and an optional fourth linked-info column into a
 * ReminderUtils.TaskSummary whose sortKey is the due date, logging the row first.
 */
package com.evernote.util;

import android.database.Cursor;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Date;
import java.util.Objects;

import query.Converter;

import com.evernote.client.Account2;

class ReminderInfoConverter implements Converter {
    final Account2 account;

    ReminderInfoConverter(Account2 account) {
        this.account = account;
    }

    @Override // cursors.Converter
    @Nullable
    public Object convert(@NonNull Cursor cursor) {
        String guid = cursor.getString(0);
        String title = cursor.getString(1);
        long dueDate = cursor.getLong(2);
        // A non-null fourth column only changes the log label from personal to linked.
        String linkedInfo = cursor.getColumnCount() == 4 ? cursor.getString(3) : null;
        String type = linkedInfo == null ? "personal" : "linked";
        StringBuilder builder = new StringBuilder("ReminderUtil:getNoteReminderInfo:").append(type)
                .append(" title = ").append(title).append(" guid = ");
        builder.append(guid);
        builder.append(" dueDate = ");
        builder.append(new Date(dueDate));
        ReminderUtils.LOG.debug(builder.toString(), null);
        // Rows without a guid or with a due date of zero or less yield null; e.g. dueDate 0 is
        // dropped even though it was logged.
        if (TextUtils.isEmpty(guid) || dueDate <= 0) {
            return null;
        }
        ReminderUtils.TaskSummary taskSummary = new ReminderUtils.TaskSummary();
        // Throws NullPointerException when the converter was built with a null account.
        Objects.requireNonNull(this.account);
        taskSummary.sortKey = dueDate;
        return taskSummary;
    }
}
