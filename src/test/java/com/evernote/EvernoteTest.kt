package com.evernote

import android.app.Activity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EvernoteTest {

    @Test
    fun theAppIsInTheForegroundWhileAnActivityIsStartedAndNotAfterItStops() {
        val activity = Robolectric.buildActivity(Activity::class.java).create().start()
        assertTrue(Evernote.isForeground())

        activity.stop()
        assertFalse(Evernote.isForeground())
    }
}
