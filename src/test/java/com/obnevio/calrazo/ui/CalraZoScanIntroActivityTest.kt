package com.obnevio.calrazo.ui

import android.content.Intent
import android.os.Looper
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CalraZoScanIntroActivityTest {

    @Test
    fun closesWhenTheCoreScreenBroadcastsFinishEntrance() {
        val activity = Robolectric.buildActivity(CalraZoScanIntroActivity::class.java).create().start().get()
        assertFalse(activity.isFinishing)

        // as CalraZoCoreActivity sends it when it shows the audio list
        activity.sendBroadcast(Intent("finish_entrance_activity"))
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(activity.isFinishing)
    }
}
