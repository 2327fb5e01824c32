package com.obnevio.task.calendar

import android.content.Intent
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import org.robolectric.RuntimeEnvironment
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FloatingMenuActivityTest {

    @Test
    fun addEventIconSitsAtTheTargetRectTop() {
        val intent = Intent(RuntimeEnvironment.getApplication(), FloatingMenuActivity::class.java)
            .putExtra("TARGET_RECT", Rect(10, 120, 50, 160))
        val activity = Robolectric.buildActivity(FloatingMenuActivity::class.java, intent).setup().get()

        val icon = activity.findViewById<View>(R.id.iv_add_event)
        assertEquals(120, (icon.layoutParams as ViewGroup.MarginLayoutParams).topMargin)
    }
}
