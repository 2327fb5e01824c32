package com.obnevio.ai.assistant

import android.webkit.WebView
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AiAssistantBridgeTest {

    @Test
    fun aNavClickWhileThePageLoadsReachesThePageOnceItHasLoaded() {
        val context = RuntimeEnvironment.getApplication()
        val webView = WebView(context)
        val bridge = AiAssistantBridge(context, webView)
        // the page is loading
        bridge.pauseBridge()

        bridge.emitNavClick(AiAssistantCommand.SESSION_HISTORY)
        assertNull(shadowOf(webView).lastEvaluatedJavascript)

        bridge.resumeBridge()
        assertTrue(shadowOf(webView).lastEvaluatedJavascript.contains("\"button\":\"sessionHistory\""))
    }
}
