package com.obnevio.library.search

import android.content.pm.ActivityInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LibrarySearchInputActivityTest {

    @Test
    fun screenIsHeldInPortraitOutsideAndroidO() {
        val activity = Robolectric.buildActivity(LibrarySearchInputActivity::class.java).setup().get()

        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)
    }
}
