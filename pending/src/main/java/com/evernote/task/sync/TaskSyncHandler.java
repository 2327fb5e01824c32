package com.evernote.task.sync;

import fs.t_2;

import java.util.List;

/**
 * The boolean is true when the items come from a server pull.
 */
public interface TaskSyncHandler<T> {

    t_2<Boolean> pushNew(List<T> data, boolean syncing);

    t_2<Boolean> pushRemoved(List<T> data, boolean syncing);

    t_2<Boolean> pushModified(List<T> data, boolean syncing);
}
