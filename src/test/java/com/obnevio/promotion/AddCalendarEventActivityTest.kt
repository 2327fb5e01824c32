package com.obnevio.promotion

import android.Manifest
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import app.config2.ConfigManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class AddCalendarEventActivityTest {

    @Test
    fun withoutTopbarConfigItClosesWithoutDialog() {
        val activity = Robolectric.buildActivity(AddCalendarEventActivity::class.java).create().get()

        assertTrue(activity.isFinishing)
        assertTrue(ShadowDialog.getLatestDialog() == null)
    }

    @Test
    fun subscribingWithoutCalendarPermissionWaitsForThePermissionAnswer() {
        // the config keeps its values across tests, so the key is removed at the end
        @Suppress("UNCHECKED_CAST")
        val config = ConfigManager::class.java.getDeclaredField("configMap").apply { isAccessible = true }
            .get(ConfigManager.getInstance()) as MutableMap<String, String>
        config["homepage_topbar"] = """{"dialog_info":{"title":"Sale","desc":"Add it","neg_btn":"No","pos_btn":"Add"}}"""
        try {
            val activity = Robolectric.buildActivity(AddCalendarEventActivity::class.java).create().get()

            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            ShadowLooper.idleMainLooper()

            assertEquals(Manifest.permission.WRITE_CALENDAR, shadowOf(activity).lastRequestedPermission.requestedPermissions[0])
            assertFalse(activity.isFinishing)
        } finally {
            config.remove("homepage_topbar")
        }
    }
}
