package com.evernote.task.ui.presenter

import android.os.Looper
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import app.task.TaskRuleDao
import com.evernote.signIn
import com.evernote.task.model.TaskBasicProp
import com.evernote.task.model.TaskRule
import com.evernote.task.ui.activity.TaskReminderActivity
import com.obnevio.R
import com.obnevio.task.calendar.helper.OfflineFileStore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class TaskCompletePresenterTest {

    @Test
    fun completingAllOfTheRepeatFinishesTheEarlierOpenOccurrence() {
        // a usable account: the repeat cache and the screen both need a signed-in user
        val account = signIn().apply { getAccountInfo().apply { setUsername("ana", true); setAuthToken("token", true) } }
        // a daily rule of three that began two days ago: the occurrence of two days ago is still open
        val start = (System.currentTimeMillis() / 60_000 - 2 * 24 * 60) * 60_000
        TaskRuleDao().saveRule(TaskRule().apply {
            ruleGuid = "rule-water"; isActive = true; isRfcSource = true; rfcRule = "FREQ=DAILY;COUNT=3"; rfcStartDate = start
            setBasicProp(TaskBasicProp("Water plants", "default", "", true))
        }).blockingFirst()
        runBlocking { OfflineFileStore.updateTaskRuleCache("rule-water") }
        val yesterday = runBlocking { OfflineFileStore.loadRepeatTasksByRule("rule-water") }[1]
        val activity = Robolectric.buildActivity(TaskReminderActivity::class.java,
            TaskReminderActivity.createIntent(RuntimeEnvironment.getApplication(), yesterday, false)).create().start().get()

        activity.findViewById<View>(R.id.ll_task_reminder_done).performClick()
        settle { ShadowDialog.getLatestDialog() != null }
        ShadowDialog.getLatestDialog().findViewById<RadioButton>(R.id.radio_button_all).performClick()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.btn_ok).performClick()
        settle { activity.isFinishing }

        val states = account.database.readableDatabase.rawQuery("SELECT task_state FROM task WHERE data_type=0 AND due_time<?",
            arrayOf(yesterday.dueTime.toString())).use { c -> List(c.count) { c.moveToNext(); c.getInt(0) } }
        assertEquals(listOf(0), states)
    }

    private fun settle(done: () -> Boolean) = repeat(500) { if (!done()) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) } }
}
