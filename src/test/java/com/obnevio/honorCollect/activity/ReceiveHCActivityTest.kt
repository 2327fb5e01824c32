package com.obnevio.honorCollect.activity

import android.content.Intent
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ReceiveHCActivityTest {

    @Test
    fun anIntentWithoutTheCollectActionClosesTheScreen() {
        val activity = Robolectric.buildActivity(ReceiveHCActivity::class.java).setup().get()

        assertTrue(activity.isFinishing)
    }

    @Test
    fun aCollectIntentWithUnreadableContentClosesTheScreen() {
        // the collect service sends its content as JSON under exportContent; an array is not the object it expects
        val intent = Intent(RuntimeEnvironment.getApplication(), ReceiveHCActivity::class.java)
            .setAction("com.hihonor.android.intent.action.ATOMIC_CAPABILITY")
            .putExtra("exportContent", "[]")
        val activity = Robolectric.buildActivity(ReceiveHCActivity::class.java, intent).setup().get()

        assertTrue(activity.isFinishing)
    }
}
