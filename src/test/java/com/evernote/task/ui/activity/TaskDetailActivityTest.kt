package com.evernote.task.ui.activity

import android.content.Intent
import android.view.KeyEvent
import android.widget.EditText
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TaskDetailActivityTest {

    @Test
    fun aTaskStartedFromAnUntitledNoteGetsTheNewTaskLabel() {
        // as TaskLaunchPaywallCallback opens it from a note
        val intent = Intent(RuntimeEnvironment.getApplication(), TaskDetailActivity::class.java)
            .putExtra("extra_redirect_from", 5)
            .putExtra("extra_task_guid", "5b0f1c3e-2d4a-4f6b-9c8d-7e6f5a4b3c2d")
            .putExtra("extra_note_guid", "note-1")
            .putExtra("extra_note_title", "")
        val activity = Robolectric.buildActivity(TaskDetailActivity::class.java, intent).create().start().get()

        assertEquals(activity.getString(R.string.task_new_label),
            activity.findViewById<EditText>(R.id.et_task_title).text.toString())
    }

    @Test
    fun theBackKeyOnATaskStartedFromANoteClosesThePage() {
        // as TaskLaunchPaywallCallback opens it from a note
        val intent = Intent(RuntimeEnvironment.getApplication(), TaskDetailActivity::class.java)
            .putExtra("extra_redirect_from", 5)
            .putExtra("extra_task_guid", "9a1e7c2b-3f4d-4e5a-8b6c-1d2e3f4a5b6c")
            .putExtra("extra_note_guid", "note-1")
            .putExtra("extra_note_title", "Groceries")
        val activity = Robolectric.buildActivity(TaskDetailActivity::class.java, intent).create().start().get()

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))

        assertTrue(activity.isFinishing)
    }
}
