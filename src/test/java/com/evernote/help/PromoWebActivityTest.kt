package com.evernote.help

import android.app.Activity
import android.content.Intent
import android.view.ViewGroup
import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PromoWebActivityTest {

    @Test
    fun anIneligibleGroupLeaderPageEndsThePromoWithResponse4() {
        val intent = Intent(RuntimeEnvironment.getApplication(), PromoWebActivity::class.java)
            .putExtra("URL", "https://www.example.com/promo/Redeem.action")
        val activity = Robolectric.buildActivity(PromoWebActivity::class.java, intent).create().start().get()
        val webView = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView
        assertEquals("https://www.example.com/promo/Redeem.action", shadowOf(webView).lastLoadedUrl)

        @Suppress("DEPRECATION")
        val handled = shadowOf(webView).webViewClient
            .shouldOverrideUrlLoading(webView, "https://www.example.com/promo/Ineligible.action?error=groupleader")

        assertTrue(handled)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(4, shadowOf(activity).resultIntent.getIntExtra("URL_RESPONSE", -1))
        assertTrue(activity.isFinishing)
    }
}
