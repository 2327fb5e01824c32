package com.evernote.task.model;

import androidx.annotation.Keep;

import java.io.Serializable;

import se.a_2;

/**
 * Counts, offsets and totals come in parallel groups for rules, tasks and task lists, keyed by the
 * annotated names.
 */
@Keep public class TaskSyncData implements Serializable {
    @a_2("code")
    public int code;

    @a_2("lastSyncTime")
    public long lastSyncTime;

    @a_2("offsetRule")
    public long offsetRule;

    @a_2("offsetTask")
    public long offsetTask;

    @a_2("offsetTaskList")
    public long offsetTaskList;

    @a_2("ruleCount")
    public long ruleCount;

    @a_2("syncDataObject")
    public SyncData syncData;

    @a_2("taskCount")
    public long taskCount;

    @a_2("taskListCount")
    public long taskListCount;

    @a_2("totalRule")
    public long totalRule;

    @a_2("totalTask")
    public long totalTask;

    @a_2("totalTaskList")
    public long totalTaskList;

}
