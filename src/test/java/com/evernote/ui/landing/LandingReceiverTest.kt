package com.evernote.ui.landing

import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Looper
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment

@RunWith(RobolectricTestRunner::class)
class LandingReceiverTest {

    @Test
    fun anUnmountedCardBroadcastShowsTheCardErrorDialog() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val activity = Robolectric.buildActivity(LandingActivityV7::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(activity.isDialogShowing(826))

        activity.sendBroadcast(Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.parse("file:///mnt/sdcard")))
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(activity.isDialogShowing(826))
    }
}
