package com.evernote.task.util;

import android.content.SharedPreferences;

import com.evernote.AppPreferences;
import com.evernote.Evernote;

/**
 * Keeps the task screens' saved state in step with the task data that sync changes.
 */
public final class TaskSyncUtils {

    private TaskSyncUtils() {
    }

    /**
     * A deleted task list is no longer the list that the task screen reopens with
     * (TaskListPresenter.loadLastTaskList then falls back to its default).
     */
    public static void onTaskListDeleted(String taskListGuid) {
        SharedPreferences preferences = AppPreferences.getAppPreferences(Evernote.getAppContext());
        if (taskListGuid != null && taskListGuid.equals(preferences.getString("last_task_list_guid", null))) {
            preferences.edit().remove("last_task_list_guid").remove("last_task_list_title").apply();
        }
    }
}
