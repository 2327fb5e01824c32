/*
 * Gson-mapped sync data: a result code, the last sync time, a SyncData object, and for each of
 * rules, tasks and task lists an offset, a count and a total. All of these numbers are longs that
 * stay zero until filled.
 */
package com.evernote.task.model;

import androidx.annotation.Keep;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

@Keep public class TaskSyncData implements Serializable {
    @SerializedName("code")
    public int code;

    @SerializedName("lastSyncTime")
    public long lastSyncTime;

    @SerializedName("offsetRule")
    public long offsetRule;

    @SerializedName("offsetTask")
    public long offsetTask;

    @SerializedName("offsetTaskList")
    public long offsetTaskList;

    @SerializedName("ruleCount")
    public long ruleCount;

    @SerializedName("syncDataObject")
    public SyncData syncData;

    @SerializedName("taskCount")
    public long taskCount;

    @SerializedName("taskListCount")
    public long taskListCount;

    @SerializedName("totalRule")
    public long totalRule;

    @SerializedName("totalTask")
    public long totalTask;

    @SerializedName("totalTaskList")
    public long totalTaskList;

}
