package com.evernote.task.ui.fragment;

import com.evernote.task.model.Task;
import com.obnevio.localreminder.model.TaskLocalReminderWrapper;
import com.obnevio.localreminder.service.TaskLocalReminderActionService;
import com.obnevio.task.calendar.helper.TaskExtKt;

import io.reactivex.functions.Consumer;

/**
 * The reminder screen's existence check: when the reminded task no longer exists (deleted or synced
 * away since the reminder fired), its reminder notification is taken down.
 */
final class TaskExistsConsumer implements Consumer<Object> {

    final Task task;

    TaskExistsConsumer(Task task) {
        this.task = task;
    }

    @Override
    public void accept(Object exists) {
        if (task != null && Boolean.FALSE.equals(exists)) {
            TaskExtKt.logDataError("TaskReminderFragment task no longer exists: " + task.guid, null);
            TaskLocalReminderActionService.cancelNotification(new TaskLocalReminderWrapper(task));
        }
    }
}
