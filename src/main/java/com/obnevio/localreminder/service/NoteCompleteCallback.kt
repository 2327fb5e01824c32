/*
 * Logs the outcome of completing a note reminder under the note's title. onPostExecute logs an
 * error carrying the exception when one is passed, and otherwise an info line ending in "success".
 */
package com.obnevio.localreminder.service

import com.evernote.asynctask.TaskCallback
import com.obnevio.localreminder.model.NoteLocalReminderWrapper
import logging.LocalReminderLogger

private const val SUCCESS = "success"

class NoteCompleteCallback(
        val reminder: NoteLocalReminderWrapper
) : TaskCallback<Any> {

    override fun onPreExecute() {
        LocalReminderLogger.logError("complete note ${reminder.noteTitle} cancelled", null)
    }

    override fun onPostExecute(exception: Exception?, result: Any?) {
        exception?.run {
            LocalReminderLogger.logError("complete note ${reminder.noteTitle}", this)
        } ?: run {
            LocalReminderLogger.logInfo("complete note ${reminder.noteTitle} $SUCCESS")
        }
    }
}
