package com.evernote.engine.gnome

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class ConnectivityReceiverTest {

    @Test
    fun losingTheNetworkShowsTheGnomeNetworkError() {
        val app = RuntimeEnvironment.getApplication()
        // GnomeWebViewActivity registers its ConnectivityReceiver first thing in onCreate
        val activity = Robolectric.buildActivity(GnomeWebViewActivity::class.java).create().get()
        ShadowLooper.idleMainLooper()

        shadowOf(activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        ShadowLooper.idleMainLooper()

        assertTrue(GnomeStateDisplay.isNetworkError())
    }
}
