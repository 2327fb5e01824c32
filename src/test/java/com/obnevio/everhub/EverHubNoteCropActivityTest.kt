package com.obnevio.everhub

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EverHubNoteCropActivityTest {

    @Test
    fun withoutInputAndOutputUrisTheCropEndsWithAnErrorResult() {
        val activity = Robolectric.buildActivity(EverHubNoteCropActivity::class.java).create().get()

        assertTrue(activity.isFinishing)
        assertEquals(96, shadowOf(activity).resultCode)
        val error = shadowOf(activity).resultIntent.getSerializableExtra("com.yalantis.ucrop.Error")
        assertTrue(error is NullPointerException)
    }
}
