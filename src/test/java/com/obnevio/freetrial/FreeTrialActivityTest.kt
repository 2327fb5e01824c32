package com.obnevio.freetrial

import android.content.Intent
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FreeTrialActivityTest {

    @Test
    fun withoutATrialLevelTheScreenCloses() {
        val intent = Intent(RuntimeEnvironment.getApplication(), FreeTrialActivity::class.java)
            .putExtra("paymentOfferCode", "")
        val activity = Robolectric.buildActivity(FreeTrialActivity::class.java, intent).create().get()

        assertTrue(activity.isFinishing)
    }
}
