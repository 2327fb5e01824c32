package com.evernote.ui

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ContractNoUiActivityTest {

    @Test
    fun searchShortcutIsRelaunchedAsAnAppShortcut() {
        val intent = Intent(RuntimeEnvironment.getApplication(), ContractNoUiActivity::class.java)
            .setAction("com.obnevio.action.SEARCH")
        val activity = Robolectric.buildActivity(ContractNoUiActivity::class.java, intent).create().get()

        val started = shadowOf(activity).nextStartedActivity
        assertEquals("com.obnevio.action.SEARCH", started.action)
        assertNull(started.component)
        assertEquals("app_shortcut", started.getStringExtra("WIDGET_TYPE"))
        assertTrue(activity.isFinishing)
    }
}
