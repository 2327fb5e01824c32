/*
 * Contract that applies a batch of one entity type as new, removed or modified records, returning
 * an Observable.
 */
package com.evernote.task.sync;

import io.reactivex.Observable;

import java.util.List;

public interface TaskSyncHandler<T> {

    Observable<Boolean> pushNew(List<T> data, boolean syncing);

    Observable<Boolean> pushRemoved(List<T> data, boolean syncing);

    Observable<Boolean> pushModified(List<T> data, boolean syncing);
}
