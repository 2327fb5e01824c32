package com.obnevio.login.ctdid

import android.content.Intent
import android.view.View
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginCTDIDCreateAccountActivityTest {

    @Test
    fun bindExistingAccountFinishesWith1026AndTheSessionId() {
        val intent = Intent(RuntimeEnvironment.getApplication(), LoginCTDIDCreateAccountActivity::class.java)
            .putExtra("sessionId", "ctdid-session-3")
        val activity = Robolectric.buildActivity(LoginCTDIDCreateAccountActivity::class.java, intent).setup().get()

        activity.findViewById<View>(R.id.login_wechat_binding_existing_account).performClick()

        assertTrue(activity.isFinishing)
        assertEquals(1026, shadowOf(activity).resultCode)
        assertEquals("ctdid-session-3", shadowOf(activity).resultIntent.getStringExtra("sessionId"))
    }
}
