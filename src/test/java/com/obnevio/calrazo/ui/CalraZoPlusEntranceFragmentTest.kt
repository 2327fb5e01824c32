package com.obnevio.calrazo.ui

import android.content.Intent
import android.view.View
import com.evernote.signIn
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CalraZoPlusEntranceFragmentTest {

    @Test
    fun connectOnAPhoneWithoutBleChecksBluetoothInsteadOfOpeningThePurchasePage() {
        signIn()
        // as start(context, 3) builds it: the EverRec Plus guide alone
        val intent = Intent().setClass(RuntimeEnvironment.getApplication(), CalraZoEntranceActivity::class.java)
            .putExtra("guide_type", 3)
        val activity = Robolectric.buildActivity(CalraZoEntranceActivity::class.java, intent).setup().get()
        ShadowLooper.idleMainLooper()
        shadowOf(activity).clearNextStartedActivities()

        activity.findViewById<View>(R.id.calrazo_entrance_connect).performClick()
        ShadowLooper.idleMainLooper()

        assertEquals(activity.getString(R.string.telmero_error_ble_not_supported), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
