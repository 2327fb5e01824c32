package com.evernote.task.ui.activity

import android.view.View
import android.widget.EditText
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class TaskListEditorActivityTest {

    @Test
    fun saveIsEnabledOnlyOnceTheListHasAName() {
        val activity = Robolectric.buildActivity(TaskListEditorActivity::class.java).create().start().get()
        val save = activity.findViewById<View>(R.id.save_text)
        assertFalse(save.isEnabled)
        assertEquals(0.5f, save.alpha, 0.001f)

        activity.findViewById<EditText>(R.id.et_input).setText("Groceries")
        ShadowLooper.idleMainLooper()

        assertTrue(save.isEnabled)
        assertEquals(1.0f, save.alpha, 0.001f)
    }
}
