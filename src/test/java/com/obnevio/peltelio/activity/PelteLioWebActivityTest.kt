package com.obnevio.peltelio.activity

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PelteLioWebActivityTest {

    @Test
    fun theExtraUrlIsLoadedWithJavaScriptOn() {
        val url = "https://example.com/peltelio"
        val intent = Intent(RuntimeEnvironment.getApplication(), PelteLioWebActivity::class.java)
            .putExtra("extra_url", url)
        val activity = Robolectric.buildActivity(PelteLioWebActivity::class.java, intent).setup().get()

        assertEquals(url, shadowOf(activity.webView).lastLoadedUrl)
        assertTrue(activity.webView.settings.javaScriptEnabled)
    }
}
