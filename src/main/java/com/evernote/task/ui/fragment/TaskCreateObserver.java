/*
 * Handles the end of task creation. On success it logs an analytics event with entrance, prompt
 * type and priority, and refreshes local reminders. It then returns an OK result to the host
 * activity, carrying the chosen list's title and GUID and the entrance, and finishes that
 * activity.
 */
package com.evernote.task.ui.fragment;

import android.app.Activity;
import android.content.Intent;

import app.util5.AppUtils;

import com.evernote.task.util.TaskAsyncCallback;
import com.obnevio.localreminder.handler.TaskLocalReminderHandler;
import com.obnevio.task.matrix.helper.TaskTracker;

import java.util.HashMap;
import java.util.Map;

class TaskCreateObserver extends TaskAsyncCallback<Boolean> {

    final TaskInputFragment fragment;
    final int requestCode;
    final String listTitle;
    final String listGuid;

    TaskCreateObserver(TaskInputFragment fragment, int requestCode, String listTitle, String listGuid) {
        this.fragment = fragment;
        this.requestCode = requestCode;
        this.listTitle = listTitle;
        this.listGuid = listGuid;
    }

    @Override
    public void onComplete() {
        // The prompt label is derived from the request code and the priority label from the
        // fragment's priority, so both must be set before creation completes.
        Map<String, Object> params = new HashMap<>();
        params.put("Entrance", this.fragment.getWhereFrom());
        params.put("prompt", AppUtils.typeLabel(this.requestCode));
        params.put("priority", TaskTracker.priorityLabel(this.fragment.priority));
        AppUtils.logTaskWithParams("task_creat", "create_task_success", params);
        TaskLocalReminderHandler.getSharedInstance().refreshReminders();
        Intent resultData = this.fragment.getResultData();
        resultData.putExtra("task_list_title_extra", this.listTitle);
        resultData.putExtra("task_list_guid_extra", this.listGuid);
        resultData.putExtra("where_from_extra", this.fragment.getWhereFrom());
        // The activity is checked once for null and finishing. If either holds, no result is set
        // and nothing finishes, though the event was already logged and reminders refreshed.
        Activity activity = this.fragment.getHostActivity();
        if (activity != null && !activity.isFinishing()) {
            this.fragment.getHostActivity().setResult(-1, resultData);
            activity.finish();
        }
    }

    @Override
    public void onError(Throwable e) {

    }

}
