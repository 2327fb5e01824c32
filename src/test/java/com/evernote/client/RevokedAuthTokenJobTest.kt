package com.evernote.client

import android.app.Notification
import android.app.NotificationManager
import androidx.work.ListenableWorker
import com.evernote.EvernoteJobCreator
import com.evernote.android.job.ScheduledJobRunner
import com.evernote.signIn
import com.evernote.util.AccountUtils
import com.obnevio.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RevokedAuthTokenJobTest {

    @After
    fun tearDown() = ScheduledJobRunner.stop()

    @Test
    fun dueJobTellsASignedInUserWithoutAValidTokenToSignInAgain() {
        val app = RuntimeEnvironment.getApplication()
        val jobs = ScheduledJobRunner.start(app).apply { addJobCreator(EvernoteJobCreator()) }
        // user 42 is stored and made active as EvernoteService.finishLogIn does, but holds no auth token
        val account = signIn()

        RevokedAuthTokenJob.scheduleForAccount(account)
        val request = jobs.getAllJobRequestsForTag("RevokedAuthTokenJob").single()
        assertEquals(ListenableWorker.Result.success(), ScheduledJobRunner.run(app, request.jobId))

        val title = app.getString(R.string.auth_error_notification_title)
        assertTrue(shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
            .any { it.extras.getCharSequence(Notification.EXTRA_TITLE)?.toString() == title })
        // the daily request stays until the user signs in again
        assertEquals(request.jobId, jobs.getAllJobRequestsForTag("RevokedAuthTokenJob").single().jobId)
    }

    @Test
    fun dailyNoticeJobCancelsItselfWhenItsAccountIsGone() {
        val app = RuntimeEnvironment.getApplication()
        val jobs = ScheduledJobRunner.start(app).apply { addJobCreator(EvernoteJobCreator()) }

        // the placeholder account has no usable token: a daily notice job is scheduled for it
        RevokedAuthTokenJob.scheduleForAccount(AccountUtils.defaultAccount())
        val request = jobs.getAllJobRequestsForTag("RevokedAuthTokenJob").single()
        assertTrue(request.isPeriodic)

        // the account manager holds no account of that id, so the due job cancels its own request
        ScheduledJobRunner.run(app, request.jobId)
        assertTrue(jobs.getAllJobRequestsForTag("RevokedAuthTokenJob").isEmpty())
    }
}
