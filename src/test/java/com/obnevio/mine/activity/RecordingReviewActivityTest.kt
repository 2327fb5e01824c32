package com.obnevio.mine.activity

import android.content.ClipboardManager
import android.content.Context
import android.webkit.WebView
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RecordingReviewActivityTest {

    @Test
    fun pageCopyEventPutsTheHtmlOnTheClipboard() {
        val activity = Robolectric.buildActivity(RecordingReviewActivity::class.java).create().start().get()
        val webView = activity.findViewById<WebView>(R.id.web_view)
        val bridge = shadowOf(webView).getJavascriptInterface("Evernote") as RecordingReviewActivity.JsBridge

        val info = """{"info":"{\"text\":\"\",\"html\":\"<b>x</b>\"}"}"""
        assertTrue(bridge.handleJavascriptEvent("copyToClipboard", info))
        ShadowLooper.idleMainLooper()

        val clip = (activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0)
        assertEquals("<b>x</b>", clip.text.toString())
        assertEquals("<b>x</b>", clip.htmlText)
        assertEquals(activity.getString(R.string.txt_copy_success), ShadowToast.getTextOfLatestToast())
    }
}
