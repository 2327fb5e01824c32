package com.evernote.engine.comm

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import placement.PlacementType

/**
 * A comm engine message shown inside a screen (the note list's banner and cards, layout
 * comm_engine_message_banner_view): the message's html in a web view.
 */
class CommEngineEmbeddedView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private var webView: WebView? = null

    /**
     * Shows the html of the message for the placement; false when there is nothing to show. The web view
     * is made on the first message, with the activity as its context.
     */
    fun show(activity: Activity, placement: PlacementType, html: String?): Boolean {
        if (html.isNullOrEmpty()) {
            return false
        }
        val view = webView ?: WebView(activity).also {
            addView(it, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            webView = it
        }
        view.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
        return true
    }
}
