package com.obnevio.ralverix

import android.Manifest
import com.evernote.AppPreferences
import com.obnevio.ralverix.notebook.PenBindingManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RalveRixActivityTest {

    @Test
    fun aBoundPenWithoutNearbyPermissionAsksForBluetoothScan() {
        AppPreferences.writeStringList("RALVERIX_PEN_BINDED", listOf("AA:BB:CC:DD:EE:FF=My pen"))

        val activity = Robolectric.buildActivity(RalveRixActivity::class.java).create().get()

        val asked = shadowOf(activity).lastRequestedPermission
        assertTrue(asked.requestedPermissions.contains(Manifest.permission.BLUETOOTH_SCAN))
    }

    @Test
    fun aPenSavedWithoutANameLoadsBackWithAnEmptyName() {
        // savePen and onPenBinded store a pen the server lists without a name as "mac=".
        AppPreferences.updateKeyValueList("RALVERIX_PEN_BINDED", "AA:BB:CC:DD:EE:FF", "", 2)

        assertEquals(listOf(Pair("AA:BB:CC:DD:EE:FF", "")), PenBindingManager.getInstance().loadBoundPens())
    }
}
