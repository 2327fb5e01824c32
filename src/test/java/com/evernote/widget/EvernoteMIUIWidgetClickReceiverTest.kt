package com.evernote.widget

import android.content.Intent
import com.evernote.ui.landing.LandingActivityV7
import com.obnevio.utils.GlobalPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EvernoteMIUIWidgetClickReceiverTest {

    @Test
    fun aWidgetTapGoesHomeUntilThePrivacyPolicyIsAgreedThenToTheLogin() {
        val app = RuntimeEnvironment.getApplication()
        // as MiuiWidgetUtils.buildWidgetPendingIntent builds it for the "create task" icon
        val tap = Intent(app, EvernoteMIUIWidgetClickReceiver::class.java).setAction("com.obnevio.action.ACTION_MIUI_WIDGET_CREATE_TASK_M")

        GlobalPrefs.putBoolean(app, "sp_privacy_policy_is_agree", false)
        EvernoteMIUIWidgetClickReceiver().onReceive(app, tap)
        val home = shadowOf(app).nextStartedActivity
        assertTrue(home.getBooleanExtra("extra_from_miui_widget", false))
        assertEquals("com.obnevio.action.ACTION_MIUI_WIDGET_CREATE_TASK_M", home.getStringExtra("extra_miui_widget_action"))

        GlobalPrefs.putBoolean(app, "sp_privacy_policy_is_agree", true)
        EvernoteMIUIWidgetClickReceiver().onReceive(app, tap)
        // nobody is signed in: every icon leads to the login screen
        val login = shadowOf(app).nextStartedActivity
        assertEquals(LandingActivityV7::class.java.name, login.component!!.className)
        assertTrue(login.getBooleanExtra("from_miui_widget", false))
    }
}
