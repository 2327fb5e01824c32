package com.obnevio.everreccard.ui

import android.widget.TextView
import com.evernote.Evernote
import com.obnevio.R
import com.obnevio.everreccard.manager.ResumeOffsetManager
import com.obnevio.utils.AccountPrefs
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class EverRecCardDeviceActivityTest {

    @Test
    fun theLastBoundCardIsShownWhileItIsNotConnected() {
        // the card manager is made when the user accepts the privacy agreement
        (Evernote.getAppContext() as Evernote).initializeApplication()
        // a card bound earlier, saved as the bind dialog saves it
        AccountPrefs.putSerializable(Evernote.getAppContext(), "everreccard_last_device",
            ResumeOffsetManager.SavedDevice("EverRecCard", "00:11:22:33:44:55", "card"))

        val activity = Robolectric.buildActivity(EverRecCardDeviceActivity::class.java).create().start().get()
        ShadowLooper.idleMainLooper()

        assertEquals(activity.getString(R.string.everreccard_mac_address, "00:11:22:33:44:55"),
            activity.findViewById<TextView>(R.id.tv_mac_address).text.toString())
    }
}
