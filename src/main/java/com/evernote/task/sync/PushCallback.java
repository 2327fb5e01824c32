/*
 * Handles the HTTP response to a sync push. A transport failure or a non-200 result ends the sync
 * as failed and, for non-200 codes, shows the error dialog. A 200 body is parsed and, when it
 * carries sync data, that data is applied through the service's sync observable, whose completion
 * and error handlers end the sync.
 */
package com.evernote.task.sync;

import com.evernote.task.model.TaskSyncData;
import com.obnevio.task.calendar.helper.TaskExtKt;

import app.net.callback.ResponseHandler;

class PushCallback extends ResponseHandler {
    final TaskSyncService service;

    PushCallback(TaskSyncService service) {
        this.service = service;
    }

    @Override
    public void onFailure(int statusCode, String errMsg) {
        // onFailure always ends the sync as failed; the dialog is skipped only when the reported
        // status is exactly 200.
        TaskSyncService.finishSync(service, false, "real sync push onFailure");
        if (statusCode != 200) {
            TaskSyncService.popupSyncErrorDialog(service);
        }
    }

    @Override
    public void onSuccess(int statusCode, String result) {
        try {
            if (statusCode != 200) {
                TaskSyncService.finishSync(service, false, "real sync push error statusCode:" + statusCode);
                TaskSyncService.popupSyncErrorDialog(service);
                return;
            }

            TaskSyncData taskSyncData = TaskSyncService.parseTaskSyncData(service, result);
            if (taskSyncData != null && taskSyncData.syncData != null) {
                // Logging is in its own try, so a failure while building the count message is only
                // logged and does not stop the returned data from being applied.
                try {
                    service.logSync("TaskSyncService push lastSyncTime " + TaskExtKt.formatTime(taskSyncData.lastSyncTime) + " pull taskCount " + taskSyncData.syncData.taskSyncData.size() + " pull taskListCount " + taskSyncData.syncData.taskListSyncData.size() + " pull ruleCount " + taskSyncData.syncData.taskRuleSynData.size());
                } catch (Exception logEx) {
                    TaskSyncService.logError("TaskSyncService push error", logEx);
                }

                // Subscribing here runs the apply step. Completion goes to PushCompleteAction and
                // an error is turned into false by PushErrorHandler, so on this path those
                // classes, not this method, finish the sync.
                TaskSyncService.createSyncObservable(service, taskSyncData.syncData, false)
                        .doOnComplete(new PushCompleteAction(this, taskSyncData))
                        .onErrorReturn(new PushErrorHandler(this))
                        .subscribe();
                return;
            }
            // A 200 response without parsable sync data still counts as a successful sync.
            TaskSyncService.finishSync(service, true, "real sync push data is null");
        } catch (Exception ex) {
            TaskSyncService.finishSync(service, false, "real sync push error");
            TaskSyncService.logError("TaskSyncService push error", ex);
        }
    }
}
