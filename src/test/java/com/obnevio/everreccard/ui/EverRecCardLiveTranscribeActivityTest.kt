package com.obnevio.everreccard.ui

import android.provider.Settings
import android.view.View
import com.evernote.Evernote
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class EverRecCardLiveTranscribeActivityTest {

    @Test
    fun backWithoutTheOverlayPermissionAsksForItFirst() {
        // the card manager is made when the user accepts the privacy agreement
        (Evernote.getAppContext() as Evernote).initializeApplication()
        val intent = EverRecCardLiveTranscribeActivity.createIntent(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(EverRecCardLiveTranscribeActivity::class.java, intent).create().start().get()
        shadowOf(activity).clearNextStartedActivities()

        // the app may not draw over other apps (Robolectric's default): back shows the permission dialog
        activity.onBackPressed()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirm).performClick()

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, started.action)
        assertEquals("package:" + activity.packageName, started.dataString)
    }
}
