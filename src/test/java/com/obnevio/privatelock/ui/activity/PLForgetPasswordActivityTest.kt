package com.obnevio.privatelock.ui.activity

import com.obnevio.privatelock.ui.fragment.PLForgetPwdFragment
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

    @Test
    fun recreatingTheScreenKeepsASingleForgetPasswordStep() {
        val controller = Robolectric.buildActivity(PLForgetPasswordActivity::class.java).setup()
        ShadowLooper.idleMainLooper()

        val activity = controller.recreate().get()
        ShadowLooper.idleMainLooper()

        assertEquals(1, activity.supportFragmentManager.fragments.count { it is PLForgetPwdFragment })
        assertEquals(1, activity.supportFragmentManager.backStackEntryCount)
    }
}
