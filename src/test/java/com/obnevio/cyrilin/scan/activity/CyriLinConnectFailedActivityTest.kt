package com.obnevio.cyrilin.scan.activity

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CyriLinConnectFailedActivityTest {

    @Test
    fun theBindingConflictPassedToStartIsReadBackOnCreate() {
        val caller = Robolectric.buildActivity(CyriLinConnectFailedActivity::class.java).setup().get()
        assertFalse(caller.getMarkerWasBoundWithOtherAccount())

        CyriLinConnectFailedActivity.start(caller, markerWasBoundWithOtherAccount = true)
        val intent = shadowOf(caller).nextStartedActivity
        val activity = Robolectric.buildActivity(CyriLinConnectFailedActivity::class.java, intent).setup().get()

        assertTrue(activity.getMarkerWasBoundWithOtherAccount())
        assertFalse(activity.getAccountWasBoundWithOtherMarker())
    }
}
