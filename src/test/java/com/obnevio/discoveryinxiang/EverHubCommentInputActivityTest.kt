package com.obnevio.discoveryinxiang

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EverHubCommentInputActivityTest {

    @Test
    fun doneReturnsTheTypedCommentWithItsDraftKey() {
        val intent = Intent(RuntimeEnvironment.getApplication(), EverHubCommentInputActivity::class.java)
            .putExtra("GUID", "g1").putExtra("REPLY_NAME", "Ann").putExtra("REPLY_ID", "7")
        val activity = Robolectric.buildActivity(EverHubCommentInputActivity::class.java, intent).setup().get()
        val done = activity.findViewById<TextView>(R.id.input_done)
        assertFalse(done.isEnabled)

        activity.findViewById<EditText>(R.id.et_input).setText("nice")
        done.performClick()

        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val result = shadowOf(activity).resultIntent
        assertEquals("nice", result.data.toString())
        assertEquals("g1Ann7", result.getStringExtra("LRU_KEY"))
    }
}
