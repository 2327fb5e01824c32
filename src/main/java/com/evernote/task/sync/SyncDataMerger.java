/*
 * Combines three lists (tasks, task lists and rules) into the service's shared pushData.syncData
 * and returns that same object. Tasks and task lists are sorted in place with
 * SyncItemComparator(false) before being appended, while rules are appended in their given order.
 * Appending keeps whatever syncData already held ahead of the new items.
 */
package com.evernote.task.sync;

import java.util.Collections;
import java.util.List;

import io.reactivex.functions.Function3;

import sorting.SyncItemComparator;

class SyncDataMerger implements Function3 {
    final TaskSyncService service;

    SyncDataMerger(TaskSyncService service) {
        this.service = service;
    }

    @Override
    public Object apply(Object t1, Object t2, Object t3) throws Exception {
        final List tasks = (List) t1;
        final List taskLists = (List) t2;
        final List rules = (List) t3;

        Collections.sort(tasks, new SyncItemComparator(false));
        service.pushData.syncData.taskSyncData.addAll(tasks);

        Collections.sort(taskLists, new SyncItemComparator(false));
        service.pushData.syncData.taskListSyncData.addAll(taskLists);
        service.pushData.syncData.taskRuleSynData.addAll(rules);

        return service.pushData.syncData;
    }
}
