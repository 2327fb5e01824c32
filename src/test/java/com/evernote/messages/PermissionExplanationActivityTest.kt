package com.evernote.messages

import android.app.Activity
import android.provider.Settings
import android.widget.TextView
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
class PermissionExplanationActivityTest {

    private fun open(type: PermissionExplanationActivity.ExplanationType): PermissionExplanationActivity {
        val intent = PermissionExplanationActivity.createExplanationIntent(RuntimeEnvironment.getApplication(), type)
        return Robolectric.buildActivity(PermissionExplanationActivity::class.java, intent).create().start().get()
    }

    @Test
    fun deniedForeverCameraLinksToTheAppSettings() {
        val activity = open(PermissionExplanationActivity.ExplanationType.CAMERA_DENIED)
        val positive = activity.findViewById<TextView>(R.id.positive_button)
        assertEquals(activity.getString(R.string.go_to_settings), positive.text.toString())

        positive.performClick()

        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.intent.action)
        assertEquals("package:" + activity.packageName, started.intent.dataString)
    }

    @Test
    fun requestAgainAnswersOk() {
        val activity = open(PermissionExplanationActivity.ExplanationType.STORAGE_ATTACHMENT)

        activity.findViewById<TextView>(R.id.positive_button).performClick()

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)
    }
}
