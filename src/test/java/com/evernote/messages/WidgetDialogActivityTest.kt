package com.evernote.messages

import android.app.Activity
import android.content.Intent
import com.evernote.AppPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WidgetDialogActivityTest {

    @Test
    fun onceShownTheSetupCompletesAtOnceWithTheWidgetId() {
        AppPrefs.widgetDialogShown.setValue(true)
        // the launcher's configure intent carries the widget id as "appWidgetId"
        val intent = Intent(RuntimeEnvironment.getApplication(), WidgetDialogActivity::class.java)
            .putExtra("appWidgetId", 7)
        val activity = Robolectric.buildActivity(WidgetDialogActivity::class.java, intent).create().get()

        val shadow = shadowOf(activity)
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadow.resultCode)
        assertEquals(7, shadow.resultIntent.getIntExtra("appWidgetId", -1))
    }
}
