package com.obnevio.localreminder.worker

import androidx.work.Data
import androidx.work.ListenableWorker
import com.evernote.android.job.ScheduledJobRunner
import com.evernote.util.AccountUtils
import com.obnevio.localreminder.model.AbsLocalReminder
import com.obnevio.localreminder.model.NoteLocalReminderWrapper
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class BaseReminderWorkerTest {

    @Test
    fun reminderScheduledByAnotherUserFailsWithItsReason() {
        val app = RuntimeEnvironment.getApplication()
        // the worker's input as the reminder handlers write it (toInputData), from a user who is no longer signed in
        val json = JSONObject(NoteLocalReminderWrapper(UUID.randomUUID().toString(), null, 1_000L, "Call the bank")
            .toInputData().getString(AbsLocalReminder.EXTRA_LOCAL_REMINDER_JSON)!!)
        json.put("userId", AccountUtils.accountManager().getAccount().getAccountInfo().getUserId() + 1)
        val input = Data.Builder().putString(AbsLocalReminder.EXTRA_LOCAL_REMINDER_JSON, json.toString()).build()
        val params = ScheduledJobRunner.workerParameters(input)

        val result = NoteLocalReminderWorker(app, params).doWork()

        assertTrue(result is ListenableWorker.Result.Failure)
        assertTrue(result.outputData.getString("message")!!.startsWith("ignore Call the bank remind, userId not match"))
    }
}
