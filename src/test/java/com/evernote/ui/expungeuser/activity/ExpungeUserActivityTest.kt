package com.evernote.ui.expungeuser.activity

import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.evernote.AppPreferences
import com.evernote.ui.expungeuser.vm.ExpungeUserVM
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class ExpungeUserActivityTest {

    @Test
    fun nextWithoutBalanceOrPaymentGoesStraightToVerification() {
        val activity = Robolectric.buildActivity(ExpungeUserActivity::class.java).setup().get()
        shadowOf(activity).clearNextStartedActivities()

        activity.findViewById<View>(R.id.next_button).performClick()
        ShadowLooper.idleMainLooper()

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(VerifyExpungeUserActivity::class.java.name, started.component!!.className)
        assertEquals(null, activity.supportFragmentManager.findFragmentByTag("ConfirmBalancePage"))
    }

    @Test
    fun anAppleIdNicknameIsShownInItsOwnFieldAndLeavesTheEmailAsItWas() {
        val activity = Robolectric.buildActivity(ExpungeUserActivity::class.java).setup().get()
        val email = activity.findViewById<TextView>(R.id.email_text).text.toString()

        ViewModelProvider(activity)[ExpungeUserVM::class.java].getAppleIdNickNameLiveData().value = "Apple nickname"

        assertEquals(email, activity.findViewById<TextView>(R.id.email_text).text.toString())
        val shown = ArrayList<View>()
        activity.window.decorView.findViewsWithText(shown, "Apple nickname", View.FIND_VIEWS_WITH_TEXT)
        assertEquals(1, shown.size)
    }

    @Test
    fun aUserWithANicknameOpensTheScreenAndSeesTheNicknameInTheAccountInfo() {
        AppPreferences.getDefaultPreferences().edit().putString("pref_key_profile_nickname", "Ann").commit()
        val activity = Robolectric.buildActivity(ExpungeUserActivity::class.java).setup().get()

        val info = activity.findViewById<TextView>(R.id.account_info_text).text.toString()
        assertTrue(info.startsWith("Ann"))
    }
}
