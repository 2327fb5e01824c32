package com.obnevio.privatelock.ui.activity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class PLForgetPasswordActivityTest {

    @Test
    fun backOnTheFirstStepFinishesTheScreen() {
        val activity = Robolectric.buildActivity(PLForgetPasswordActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        assertEquals(1, activity.supportFragmentManager.backStackEntryCount)

        activity.onBackPressed()

        assertTrue(activity.isFinishing)
    }
}
