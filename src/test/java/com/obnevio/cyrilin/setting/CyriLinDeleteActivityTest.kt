package com.obnevio.cyrilin.setting

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import com.evernote.Evernote
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CyriLinDeleteActivityTest {

    @Test
    fun deletingWithoutANetworkOnlySaysSo() {
        (Evernote.getAppContext() as Evernote).initializeApplication()
        val activity = Robolectric.buildActivity(CyriLinDeleteActivity::class.java).setup().get()
        shadowOf(activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)

        activity.findViewById<View>(R.id.tv_delete).performClick()
        ShadowLooper.idleMainLooper()

        assertEquals(activity.getString(R.string.no_network), ShadowToast.getTextOfLatestToast())
    }
}
