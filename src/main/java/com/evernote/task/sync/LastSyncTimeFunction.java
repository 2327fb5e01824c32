/*
 * Maps each incoming SyncData to a one-item Observable that emits the sync time captured at
 * construction. The input only has to cast to SyncData; any other type throws a
 * ClassCastException.
 */
package com.evernote.task.sync;

import com.evernote.task.model.SyncData;

import io.reactivex.Observable;

import io.reactivex.functions.Function;

public final class LastSyncTimeFunction implements Function {
    public final long syncTime;

    public LastSyncTimeFunction(long syncTime) {
        this.syncTime = syncTime;
    }

    @Override
    public final Object apply(Object obj) {
        long syncTime = this.syncTime;
        SyncData syncData = (SyncData) obj;
        boolean enabled = TaskSyncService.syncEnabled;
        return Observable.just(Long.valueOf(syncTime));
    }
}
