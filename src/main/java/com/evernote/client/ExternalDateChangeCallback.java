/*
 * Logs at debug level the result of an external reminder date change, passing the exception when
 * it failed. The constructor ignores its argument and onPreExecute does nothing.
 */
package com.evernote.client;

import com.evernote.asynctask.TaskCallback;

class ExternalDateChangeCallback implements TaskCallback {

    ExternalDateChangeCallback(ReminderService service) {
    }

    @Override
    public void onPreExecute() {
    }

    @Override
    public void onPostExecute(Exception exception, Object result) {
        if (exception != null) {
            ReminderService.logger.debug("ReminderService: external date change", exception);
        } else {
            ReminderService.logger.debug("ReminderService: external date change successful", null);
        }
    }
}
