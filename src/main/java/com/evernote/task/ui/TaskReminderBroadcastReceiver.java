/*
 * Opens the reminder screen for a task delivered in the broadcast's "task" extra. If the first
 * start fails it retries with the new-task flag, and every failure is logged instead of escaping.
 */
package com.evernote.task.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evernote.task.model.Task;
import com.evernote.task.ui.activity.TaskReminderActivity;
import com.obnevio.task.calendar.helper.TaskExtKt;

public class TaskReminderBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Task task = (Task) intent.getSerializableExtra("task");
            // A missing or null extra does nothing.
            if (task != null) {
                try {
                    TaskExtKt.logDue(task, "it's time to show task reminder dialog without new task flag.");
                    context.startActivity(TaskReminderActivity.createIntent(context, task, false));
                } catch (Exception ex) {
                    // The retry runs only after the first startActivity throws, and the first
                    // exception is logged after the retry whether or not the retry worked.
                    try {
                        TaskExtKt.logDue(task, "it's time to show task reminder dialog with new task flag.");
                        context.startActivity(TaskReminderActivity.createIntent(context, task, true));
                    } catch (Exception ex2) {
                        TaskExtKt.logDataError("TaskReminderBroadcastReceiver startActivity with new task flag exception", ex2);
                    }

                    TaskExtKt.logDataError("TaskReminderBroadcastReceiver startActivity without new task flag exception", ex);
                }
            }
        } catch (Exception ex) {
            // Also catches a failure while reading or casting the extra.
            TaskExtKt.logDataError("TaskReminderBroadcastReceiver exception", ex);
        }
    }
}
