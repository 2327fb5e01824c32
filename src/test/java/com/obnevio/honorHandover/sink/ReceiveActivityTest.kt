package com.obnevio.honorHandover.sink

import android.content.Intent
import com.obnevio.honorHandover.HonorHandoverManager
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class ReceiveActivityTest {

    @Test
    fun handoverWaitsForLoginAndAFailedLoginClosesTheScreen() {
        HonorHandoverManager.peerNodeId = null
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(app, ReceiveActivity::class.java)
            .setAction("com.hihonor.handover.ACTION_APP_DATA_HANDOVER")
            .putExtra("nodeId", "node-1")
        val activity = Robolectric.buildActivity(ReceiveActivity::class.java, intent).setup().get()
        assertFalse(activity.isFinishing)

        app.sendBroadcast(Intent("com.obnevio.action.LOGIN_RESULT").putExtra("status", 0))
        ShadowLooper.idleMainLooper()

        assertTrue(activity.isFinishing)
    }
}
