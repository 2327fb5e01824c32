package com.obnevio.cyrilin.excerpt.activity

import android.view.View
import android.widget.EditText
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class EMExcerptEditActivityTest {

    @Test
    fun savingWithABlankBookNameIsRefused() {
        val activity = Robolectric.buildActivity(EMExcerptEditActivity::class.java).create().start().get()
        ShadowLooper.idleMainLooper()

        activity.findViewById<EditText>(R.id.et_name_book).setText("   ")
        activity.findViewById<View>(R.id.tv_create).performClick()
        ShadowLooper.idleMainLooper()

        assertEquals(activity.getString(R.string.cyrilin_empty_book_name_tip), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
    }
}
