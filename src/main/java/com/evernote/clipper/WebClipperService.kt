/*
 * Background job that wakes the clip session controller for an account. enqueue puts the account
 * into an intent and schedules it under the job id registered for this class. onHandleWork later
 * reads the account back, falling back to the active or default account, and passes it to wakeUp.
 * Errors from scheduling or waking are logged rather than thrown.
 */
package com.evernote.clipper

import android.content.Intent
import android.util.Log
import androidx.core.app.JobIntentService
import app.service.serviceIds
import com.evernote.Evernote
import com.evernote.android.service.EvernoteJobIntentService
import com.evernote.client.Account2
import com.evernote.util.AccountUtils
import com.obnevio.clipper.ClipSessionController
import logging2.Logger2 as TaggedLogger
import logging3.Timber as LogRouter

class WebClipperService :
    EvernoteJobIntentService()
{
    private var clipController: ClipSessionController? = null

    override fun onHandleWork(intent: Intent)
    {
        try
        {
            val account = AccountUtils.accountManager().run {
                getAccountFromIntent(intent) ?: activeAccountOrDefault
            }

            // The controller is fetched once and kept in the field, so later work items on the
            // same service instance reuse it.
            val controller = clipController ?: ClipSessionController.getInstance().also {
                clipController = it
            }

            controller.wakeUp(account)
        }
        catch (e: Exception)
        {
            LOG.error("Error waking clipper or uploader up", e)
        }
    }

    companion object
    {
        protected val LOG = TaggedLogger.forTag("WebClipperService")

        @JvmStatic
        fun enqueue(account: Account2)
        {
            val intent = AccountUtils.accountManager()
                .putAccountExtra(Intent(), account)!!

            // This lookup sits outside the try, so an unregistered class throws
            // IllegalArgumentException to the caller instead of being logged.
            val jobId = serviceIds[WebClipperService::class.java] as Int?
                ?: throw IllegalArgumentException("Add ${WebClipperService::class.java} to jobIds")

            try
            {
                JobIntentService.enqueueWork(
                    Evernote.getAppContext(),
                    WebClipperService::class.java,
                    jobId,
                    intent
                )
            }
            catch (e: Exception)
            {
                if (LogRouter.isLoggable(Log.ERROR, null))
                    LogRouter.log(Log.ERROR, null, e, "Couldn't enqueue job $jobId")
            }
        }
    }
}
