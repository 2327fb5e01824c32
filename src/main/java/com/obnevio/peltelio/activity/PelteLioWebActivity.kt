/*
 * Shows a web page in a WebView whose address arrives as the "extra_url" intent extra, and shows
 * the page title in the toolbar's title view. onCreate inflates the layout, wires the toolbar back
 * button and sets up JavaScript, DOM storage, mixed content and the device user agent. It then
 * loads the URL and attaches view and chrome clients, which call back into this activity through
 * webView and titleView. start builds the launching intent.
 */
package com.obnevio.peltelio.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.evernote.ui.EvernoteFragmentActivity
import com.obnevio.R
import device.DeviceInfo

class PelteLioWebActivity : EvernoteFragmentActivity() {
    /**
     * The views are found lazily on first read, so webView and titleView are only usable after
     * setContentView in onCreate.
     */
    private val titleViewLazy = lazy {
        findViewById<TextView>(R.id.super_note_web_title)
    }

    private val webViewLazy = lazy {
        findViewById<WebView>(R.id.super_note_web_webview)
    }

    val webView
        get() = webViewLazy.value

    val titleView
        get() = titleViewLazy.value

    private var url: String? = null

    override fun initToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.super_note_web_toolbar)
        toolbar.navigationIcon = getResources().getDrawable(R.drawable.ic_back_green)
        toolbar.setNavigationOnClickListener { finish() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_peltelio_web)
        initToolbar()
        url = intent.getStringExtra("extra_url")

        webView.apply {
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            // Compatibility mode lets an https page load some http content instead of blocking all
            // of it.
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            settings.userAgentString = DeviceInfo.getUserAgent()
        }

        // A missing extra leaves the WebView blank, since nothing is loaded.
        url?.let {
            webView.loadUrl(it)
        }

        webView.webViewClient = PelteLioWebViewClient(this)
        webView.webChromeClient = PelteLioWebChromeClient(this)
    }

    override fun isPinLockable(): Boolean {
        return true
    }

    companion object {
        @JvmStatic
        fun start(context: Context, url: String?) {
            val intent = Intent()
            intent.setClass(context, PelteLioWebActivity::class.java)
            intent.putExtra("extra_url", url)
            context.startActivity(intent)
        }
    }
}
