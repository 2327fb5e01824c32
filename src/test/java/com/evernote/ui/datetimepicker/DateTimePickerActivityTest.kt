package com.evernote.ui.datetimepicker

import android.app.Activity
import android.content.Intent
import android.widget.Button
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class DateTimePickerActivityTest {

    @Test
    fun removeOnAnExistingDateReturnsZeroDates() {
        val intent = Intent(RuntimeEnvironment.getApplication(), DateTimePickerActivity::class.java)
            .putExtra("EXTRA_DATE", 1_700_000_000_000L)
        val activity = Robolectric.buildActivity(DateTimePickerActivity::class.java, intent).setup().get()
        val negative = activity.findViewById<Button>(R.id.negative_button)
        assertEquals(activity.getString(R.string.remove), negative.text.toString())

        negative.performClick()
        ShadowLooper.idleMainLooper()

        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(0L, shadowOf(activity).resultIntent.getLongExtra("EXTRA_RESULT_DATE", -1L))
        assertEquals(0L, shadowOf(activity).resultIntent.getLongExtra("EXTRA_RESULT_ORIGINAL_DATE", -1L))
    }
}
