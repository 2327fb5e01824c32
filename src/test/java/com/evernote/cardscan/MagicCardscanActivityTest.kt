package com.evernote.cardscan

import android.app.Activity
import com.evernote.signIn
import com.evernote.util.ScanCardLauncher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MagicCardscanActivityTest {

    @Test
    fun withoutACapturedCardImageTheScanIsCancelled() {
        signIn()
        // the scan entry point's intent, before the camera has added any image
        val intent = ScanCardLauncher().createScanIntent(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(MagicCardscanActivity::class.java, intent).create().get()

        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
        assertNotNull(shadowOf(activity).resultIntent)
    }
}
