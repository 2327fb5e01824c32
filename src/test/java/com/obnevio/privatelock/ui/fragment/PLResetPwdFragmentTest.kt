package com.obnevio.privatelock.ui.fragment

import android.view.View
import com.evernote.signIn
import com.obnevio.R
import com.obnevio.privatelock.ui.activity.PLForgetPasswordActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class PLResetPwdFragmentTest {

    @Test
    fun backOnTheNewPasswordStepReturnsToTheCodeStep() {
        signIn()
        val activity = Robolectric.buildActivity(PLForgetPasswordActivity::class.java).create().start().get()
        // the code step hands the verified code on this way
        activity.showResetPwdFragment("123456")
        ShadowLooper.idleMainLooper()
        val reset = activity.supportFragmentManager.fragments.filterIsInstance<PLResetPwdFragment>().single()

        reset.requireView().findViewById<View>(R.id.back).performClick()
        ShadowLooper.idleMainLooper()

        assertFalse(activity.isFinishing)
        assertEquals(1, activity.supportFragmentManager.backStackEntryCount)
        assertFalse(reset.isAdded)
    }
}
