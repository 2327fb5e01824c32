package com.evernote.engine.comm

import android.content.Intent
import android.webkit.WebView
import android.view.ViewGroup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CommEngineMessageActivityTest {

    @Test
    fun theMessageHtmlIsShownInAWebView() {
        val html = "<html><body>Hello</body></html>"
        val intent = Intent(RuntimeEnvironment.getApplication(), CommEngineMessageActivity::class.java)
            .putExtra("EXTRA_HTML_CONTENT", html)
        val activity = Robolectric.buildActivity(CommEngineMessageActivity::class.java, intent).setup().get()

        val content = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
        assertTrue(content is WebView)
        assertEquals(html, shadowOf(content as WebView).lastLoadDataWithBaseURL.data)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun withoutHtmlTheMessageCloses() {
        val activity = Robolectric.buildActivity(CommEngineMessageActivity::class.java).setup().get()

        assertTrue(activity.isFinishing)
    }
}
