/*
 * Handles the end of a task save. On success it stores an OK result, then refreshes either the
 * repeat rule cache or the local reminders. If enter was pressed, it resets the input for another
 * task; otherwise it reports the creation and closes the activity.
 */
package com.evernote.task.ui.fragment;

import android.text.TextUtils;

import com.evernote.Evernote;
import com.evernote.task.util.TaskAsyncCallback;
import com.obnevio.localreminder.handler.TaskLocalReminderHandler;
import com.obnevio.task.calendar.helper.TaskExtKt;

class SaveTaskObserver extends TaskAsyncCallback<Boolean> {

    final TaskInputFragment fragment;

    SaveTaskObserver(TaskInputFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onComplete() {
        // -1 is Activity.RESULT_OK; storing it before the branches means both the reset path and
        // the finish path return it.
        this.fragment.storeResult(-1, this.fragment.getResultData());
        // A repeat rule takes precedence: when a rule GUID is set, reminders are not refreshed
        // here, even if a reminder type is set.
        boolean hasRule = !TextUtils.isEmpty(this.fragment.repeatRuleGuid);
        if (hasRule) {
            TaskExtKt.updateTaskRuleCache(this.fragment.repeatRuleGuid, true);
        } else if (this.fragment.reminderType != 0) {
            TaskLocalReminderHandler.getSharedInstance().refreshReminders();
        }
        if (this.fragment.enterPressed) {
            // Keep the input open and reset it for the next task.
            try {
                this.fragment.inputEdit.setText("");
                // A fresh GUID makes the next save create a new task rather than reuse this one's
                // id. The reminder fields are then cleared to -1 and 0, the value the check above
                // treats as no reminder.
                this.fragment.taskGuid = Evernote.randomUuid();
                this.fragment.initFromArguments();
                this.fragment.reminderTime = -1L;
                this.fragment.reminderType = 0;
                this.fragment.updateDueTimeView();
                // The sync notice is sent only on this enter path and only when no rule was saved.
                if (!hasRule) {
                    TaskExtKt.notifySyncComplete("save new task");
                }
            } catch (Exception e) {
                TaskExtKt.logDataError("saveTask", e);
            }
        } else {
            TaskInputFragment.reportTaskCreated(this.fragment);
            this.fragment.finishActivity();
        }
        // The flag is cleared on success here and also in onError, so the next save finishes
        // normally unless enter is pressed again.
        this.fragment.enterPressed = Boolean.FALSE;
    }

    @Override
    public void onError(Throwable e) {
        this.fragment.enterPressed = Boolean.FALSE;
    }

}
