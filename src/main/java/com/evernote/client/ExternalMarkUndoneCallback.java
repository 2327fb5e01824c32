/*
 * Logs at debug level the result of marking a reminder undone externally, with the exception when
 * it failed. The constructor and onPreExecute do nothing.
 */
package com.evernote.client;

import com.evernote.asynctask.TaskCallback;

class ExternalMarkUndoneCallback implements TaskCallback {

  ExternalMarkUndoneCallback(ReminderService service) {
  }

  @Override
  public void onPreExecute() {
  }

  @Override
  public void onPostExecute(Exception exception, Object o) {
    if (exception != null) {
      ReminderService.logger.debug("ReminderService: external mark undone reminder", exception);
    } else {
      ReminderService.logger.debug("ReminderService: external mark undone reminder successful", null);
    }
  }
}
