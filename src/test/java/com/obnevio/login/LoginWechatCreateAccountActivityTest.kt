package com.obnevio.login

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
class LoginWechatCreateAccountActivityTest {

    @Test
    fun bindExistingAccountFinishesWith1026AndTheSessionId() {
        val intent = Intent(RuntimeEnvironment.getApplication(), LoginWechatCreateAccountActivity::class.java)
            .putExtra("sessionId", "wx-session-7")
        val activity = Robolectric.buildActivity(LoginWechatCreateAccountActivity::class.java, intent).setup().get()

        activity.findViewById<View>(R.id.login_wechat_binding_existing_account).performClick()

        assertTrue(activity.isFinishing)
        assertEquals(1026, shadowOf(activity).resultCode)
        assertEquals("wx-session-7", shadowOf(activity).resultIntent.getStringExtra("sessionId"))
    }
}
