package com.evernote

import com.evernote.android.job.Job
import com.evernote.android.job.JobCreator
import com.evernote.client.MessagePollSyncJob
import com.evernote.client.MessageSyncJob
import com.evernote.client.RevokedAuthTokenJob
import com.evernote.publicinterface.ENOperationService
import com.evernote.util.NotificationUtil
import logging3.Timber

/**
 * Makes the app's jobs for the tags they are scheduled under; the collect jobs come from
 * CollectJobCreator, which CollectManager adds. An unknown tag gives null, so the job manager asks
 * the next creator.
 */
class EvernoteJobCreator : JobCreator {

    override fun create(tag: String): Job? = when (tag) {
        "ENOperationJob" -> ENOperationService.NoteOperationJob()
        "MessageSyncJob" -> MessageSyncJob()
        "MessagePollSyncJob" -> MessagePollSyncJob()
        "RevokedAuthTokenJob" -> RevokedAuthTokenJob()
        "NotificationUtil.NotificationJob" -> NotificationUtil.NotificationJob()
        else -> null
    }

    /**
     * Writes the job manager's messages to the app's log, under the job manager's tag.
     */
    class JobLogger {
        fun log(priority: Int, tag: String, message: String, t: Throwable?) {
            if (Timber.isLoggable(priority, tag)) {
                Timber.log(priority, tag, t, message)
            }
        }
    }
}
