package com.obnevio.discoveryinxiang

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EverHubOwnWordsEditActivityTest {

    @Test
    fun blankWordsAreReturnedTrimmedWithoutAServerCheck() {
        val intent = Intent(RuntimeEnvironment.getApplication(), EverHubOwnWordsEditActivity::class.java)
            .putExtra("own_words", "old words")
        val activity = Robolectric.buildActivity(EverHubOwnWordsEditActivity::class.java, intent).setup().get()
        val content = activity.findViewById<EditText>(R.id.et_content)
        assertEquals("old words", content.text.toString())

        content.setText("   ")
        activity.findViewById<TextView>(R.id.tv_finish).performClick()

        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("", shadowOf(activity).resultIntent.getStringExtra("own_words"))
    }
}
