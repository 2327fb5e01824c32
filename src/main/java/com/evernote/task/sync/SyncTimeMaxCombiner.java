/*
 * Combines two sync times by logging both and returning the larger, so 1000 and 2500 give 2500.
 * Both arguments are unboxed as Long, so a null argument throws a NullPointerException.
 */
package com.evernote.task.sync;

import com.obnevio.task.calendar.helper.TaskExtKt;

import io.reactivex.functions.BiFunction;

class SyncTimeMaxCombiner implements BiFunction {
    final TaskSyncService service;

    SyncTimeMaxCombiner(TaskSyncService service) {
        this.service = service;
    }

    @Override
    public Object apply(Object syncTime1, Object syncTime2) throws Exception {
        service.logSync("getLastSyncTime syncTime1:" + TaskExtKt.formatTime((Long)syncTime1) + " syncTime2:" + TaskExtKt.formatTime((Long)syncTime2));
        return Math.max((Long)syncTime1, (Long)syncTime2);
    }
}
