/*
 * Holds one batch of task lists, tasks and task rules, read from the JSON keys "taskLists",
 * "tasks" and "rules". The has checks treat a null list the same as an empty one. anyData and
 * allEmpty combine those checks.
 */
package com.evernote.task.model;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.List;

import com.google.gson.annotations.SerializedName;

@Keep
public class SyncData implements Serializable {
    @SerializedName(value = "taskLists")
    public List<TaskList> taskListSyncData;
    @SerializedName(value = "tasks")
    public List<Task> taskSyncData;
    @SerializedName(value = "rules")
    public List<TaskRule> taskRuleSynData;

    public boolean hasTaskList() {
        return null != taskListSyncData && !taskListSyncData.isEmpty();
    }

    public boolean hasTask() {
        return null != taskSyncData && !taskSyncData.isEmpty();
    }

    public boolean hasTaskRule() {
        return null != taskRuleSynData && !taskRuleSynData.isEmpty();
    }

    public boolean anyData() {
        return hasTaskList() || hasTask() || hasTaskRule();
    }

    /**
     * Always the exact negation of anyData(). A batch with all three lists null counts as empty.
     */
    public boolean allEmpty() {
        return !hasTaskList() && !hasTask() && !hasTaskRule();
    }
}
