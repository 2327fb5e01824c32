package com.evernote.task.sync;

import com.evernote.task.model.SyncData;

import fs.t_2;

import js.i_2;

/**
 * Maps any incoming SyncData to the syncTime fixed at construction, so the input value never
 * changes the result.
 */
public final class LastSyncTimeFunction implements i_2 {
    public final long syncTime;

    public LastSyncTimeFunction(long syncTime) {
        this.syncTime = syncTime;
    }

    @Override
    public final Object apply(Object obj) {
        long syncTime = this.syncTime;
        SyncData syncData = (SyncData) obj;
        boolean enabled = TaskSyncService.syncEnabled;
        return t_2.d0(Long.valueOf(syncTime));
    }
}
