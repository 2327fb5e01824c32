package com.evernote.ui.landing

import android.app.Activity
import android.content.Intent
import android.view.ViewGroup
import com.evernote.ui.SSOLegacyWebActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AskSSOActivityTest {

    @Test
    fun signInOpensTheSsoPageAndItsOkResultBecomesThisScreens() {
        val activity = Robolectric.buildActivity(AskSSOActivity::class.java).setup().get()
        val root = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup

        root.getChildAt(1).performClick()

        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(SSOLegacyWebActivity::class.java.name, started.intent.component!!.className)
        assertEquals("AskSSOActivity", started.intent.getStringExtra("SOURCE_KEY"))
        val data = Intent().putExtra("auth", "token")
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, data)

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("token", shadowOf(activity).resultIntent.getStringExtra("auth"))
        assertTrue(activity.isFinishing)
    }
}
