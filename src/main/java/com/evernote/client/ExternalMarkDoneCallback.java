/*
 * Logs at debug level the result of marking a reminder done externally, with the exception when it
 * failed. The constructor and onPreExecute do nothing.
 */
package com.evernote.client;

import com.evernote.asynctask.TaskCallback;

class ExternalMarkDoneCallback implements TaskCallback {

    ExternalMarkDoneCallback(ReminderService service) {
    }

    @Override
    public void onPreExecute() {
    }

    @Override
    public void onPostExecute(Exception exception, Object o) {
        if (exception != null) {
            ReminderService.logger.debug("ReminderService: external mark done reminder", exception);
        } else {
            ReminderService.logger.debug("ReminderService: external mark done reminder successful", null);
        }
    }
}
