package com.obnevio.privatelock.ui.activity

import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.evernote.signIn
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class PayWallActivityTest {

    @Test
    fun closingThePrivacyLockPaywallClosesItsHost() {
        // PLSettingActivity opens the paywall host with a plain intent
        val activity = Robolectric.buildActivity(PayWallActivity::class.java).create().start().get()
        ShadowLooper.idleMainLooper()
        val dialog = (activity.supportFragmentManager.findFragmentByTag("PayWallDialog") as DialogFragment).requireDialog()
        assertEquals(activity.getString(R.string.private_lock_paywall_title), dialog.findViewById<TextView>(R.id.tv_title).text.toString())

        dialog.findViewById<View>(R.id.iv_close).performClick()
        ShadowLooper.idleMainLooper()

        assertTrue(activity.isFinishing)
    }

    @Test
    fun backgroundingThePrivacyLockPaywallKeepsItsHost() {
        // a signed-in user, so the host is not closed for a login on resume
        val account = signIn()
        account.getAccountInfo().setUsername("ana", true)
        account.getAccountInfo().setAuthToken("token", true)
        val controller = Robolectric.buildActivity(PayWallActivity::class.java).setup()
        ShadowLooper.idleMainLooper()

        // the user leaves the app while the paywall shows
        controller.pause().stop()

        assertFalse(controller.get().isFinishing)
    }
}
