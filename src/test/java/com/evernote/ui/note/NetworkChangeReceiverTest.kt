package com.evernote.ui.note

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NetworkChangeReceiverTest {

    @Test
    fun theNoteHeaderLearnsWhetherTheNetworkIsThere() {
        val app = RuntimeEnvironment.getApplication()
        val states = mutableListOf<Boolean>()
        val receiver = NoteRtePortraitFragment.NetworkChangeReceiver(object : NoteRtePortraitFragment.NetworkStateListener {
            override fun onNetworkStateChanged(isConnected: Boolean) { states.add(isConnected) }
        })
        val change = Intent("android.net.conn.CONNECTIVITY_CHANGE")

        receiver.onReceive(app, change)
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        receiver.onReceive(app, change)

        assertEquals(listOf(true, false), states)
    }
}
