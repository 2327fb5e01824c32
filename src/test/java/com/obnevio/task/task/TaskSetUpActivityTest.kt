package com.obnevio.task.task

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TaskSetUpActivityTest {

    @Test
    fun openedForRepeatWithoutARuleItShowsOnlyRepeatAndOpensThePicker() {
        val intent = Intent(RuntimeEnvironment.getApplication(), TaskSetUpActivity::class.java)
            .putExtra("WHERE_FROM", 2)
        val activity = Robolectric.buildActivity(TaskSetUpActivity::class.java, intent).create().get()

        assertEquals(activity.getString(R.string.task_setup_repeat_title),
            activity.findViewById<TextView>(R.id.tv_task_setup_title).text.toString())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.fl_task_due).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.fl_task_reminder).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.fl_task_repeat).visibility)
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(RepeatCheckActivity::class.java.name, started.intent.component!!.className)
        assertEquals(22002, started.requestCode)
    }
}
