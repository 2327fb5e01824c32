package com.evernote.engine.comm

import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity

/**
 * Full-screen message of the communication engine: shows the HTML page given in the
 * "EXTRA_HTML_CONTENT" extra (the placement, "EXTRA_PLACEMENT", is always the full screen here).
 * Back closes it.
 */
class CommEngineMessageActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val html = intent.getStringExtra("EXTRA_HTML_CONTENT")
        if (html == null) {
            // Nothing to show.
            finish()
            return
        }
        val webView = WebView(this)
        setContentView(webView)
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (isFinishing) {
            // The full-screen message is off screen: the comm engine may show the next one.
            CommEngine.getInstance().onMessageDismissed(placement.PlacementType.FULLSCREEN)
        }
    }
}
