package com.evernote.ui

import android.preference.PreferenceActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationSettingsDelegateTest {

    @Test
    fun itOpensSettingsOnTheNotificationsPageAndCloses() {
        val activity = Robolectric.buildActivity(EvernotePreferenceActivity.NotificationSettingsDelegate::class.java).create().get()

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(EvernotePreferenceActivity::class.java.name, started.component!!.className)
        assertEquals(NotificationsPreferenceFragment::class.java.name,
            started.getStringExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT))
        assertTrue(activity.isFinishing)
    }
}
