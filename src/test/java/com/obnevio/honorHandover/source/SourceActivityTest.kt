package com.obnevio.honorHandover.source

import androidx.lifecycle.Lifecycle
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SourceActivityTest {

    @Test
    fun handoverSourceScreenOpens() {
        val activity = Robolectric.buildActivity(SourceActivity::class.java).setup().get()

        assertEquals(Lifecycle.State.RESUMED, activity.lifecycle.currentState)
    }
}
