package com.obnevio.peltelio.paywall.view

import android.view.View
import android.webkit.WebView
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PelteLioPaywallActivityTest {

    @Test
    fun unknownBlockLoadsTheWebPaywallAndATapOutsideCloses() {
        val activity = Robolectric.buildActivity(PelteLioPaywallActivity::class.java).setup().get()

        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.base_view).visibility)
        val webView = shadowOf(activity.findViewById<WebView>(R.id.wv_paywall))
        assertTrue(webView.lastLoadedUrl.endsWith("/pay/subscriptions/peltelio/mobile"))
        assertTrue(webView.getJavascriptInterface("Evernote") is PaywallBridge)

        activity.findViewById<View>(R.id.v_space).performClick()
        assertTrue(activity.isFinishing)
    }
}
