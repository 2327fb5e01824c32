package com.obnevio.cyrilin.excerpt.activity

import android.view.View
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class EMNewExcerptEntranceActivityTest {

    @Test
    fun simplyOpensTheEditorForASimpleNewExcerpt() {
        val activity = Robolectric.buildActivity(EMNewExcerptEntranceActivity::class.java).setup().get()
        shadowOf(activity).clearNextStartedActivities()

        activity.findViewById<View>(R.id.simply_layout).performClick()
        ShadowLooper.idleMainLooper()

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(EMExcerptEditActivity::class.java.name, started.component!!.className)
        assertTrue(started.getBooleanExtra("extra_simple", false))
        assertEquals(1, started.getIntExtra("extra_mode", 0))
        assertEquals(activity.getString(R.string.txt_new_simply), started.getStringExtra("extra_title"))
    }
}
