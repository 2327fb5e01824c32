package com.obnevio.cyrilin.excerpt.fragment

import android.view.View
import com.obnevio.R
import com.obnevio.cyrilin.excerpt.activity.EMBookSearchActivity
import com.obnevio.cyrilin.excerpt.activity.EMExcerptEditActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class EMBookSearchFragmentTest {

    @Test
    fun theCreateButtonOpensANewFreeExcerpt() {
        val activity = Robolectric.buildActivity(EMBookSearchActivity::class.java).create().start().get()
        ShadowLooper.idleMainLooper()
        shadowOf(activity).clearNextStartedActivities()

        activity.findViewById<View>(R.id.quick_add_action_bottom_layout).performClick()

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(EMExcerptEditActivity::class.java.name, started.component!!.className)
        assertEquals(1, started.getIntExtra("extra_mode", 0))
        assertEquals(false, started.getBooleanExtra("extra_simple", true))
    }
}
