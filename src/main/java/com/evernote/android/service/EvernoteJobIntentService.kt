/*
 * Enqueues work for job-intent services: a service class is looked up in the shared serviceIds map
 * to get its job id, and the intent is handed to JobIntentService under that id.
 */
package com.evernote.android.service

import android.content.Intent
import androidx.core.app.JobIntentService
import androidx.core.app.SafeYXJobIntentService
import com.evernote.Evernote
import logging3.Timber as Logger
import app.service.serviceIds

abstract class EvernoteJobIntentService : SafeYXJobIntentService() {

    class JobEnqueuer {

        companion object {

            @JvmStatic
            fun enqueue(clazz: Class<*>, intent: Intent) {
                // A class missing from the map throws to the caller; only failures from
                // enqueueWork itself are caught and logged, so the caller gets no sign of them.
                val jobId = serviceIds[clazz]
                        ?: throw IllegalArgumentException("Add $clazz to jobIds")
                try {
                    JobIntentService.enqueueWork(Evernote.getAppContext()!!, clazz, jobId, intent)
                } catch (e: Exception) {
                    if (Logger.isLoggable(6, null)) {
                        Logger.log(6, null, e, "Couldn't enqueue job $jobId")
                    }
                }
            }
        }
    }
}
