package com.obnevio.cyrilin.setting

import android.view.View
import com.evernote.Evernote
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class CyriLinSettingActivityTest {

    @Test
    fun removingTheMarkerOpensItsScreenEvenWithNoMarkerConnected() {
        (Evernote.getAppContext() as Evernote).initializeApplication()
        val activity = Robolectric.buildActivity(CyriLinSettingActivity::class.java).setup().get()
        shadowOf(activity).clearNextStartedActivities()

        // no marker is connected: the other entries only ask to connect first
        activity.findViewById<View>(R.id.cyrilin_delete).performClick()
        ShadowLooper.idleMainLooper()

        assertEquals(CyriLinDeleteActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
