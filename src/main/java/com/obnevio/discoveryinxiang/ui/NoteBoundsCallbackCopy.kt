/*
 * Parses a JavaScript evaluation result from the WebView into numeric top and height values and
 * passes them to block, with top multiplied by the web view's scale. The block may return any
 * value, and that value is ignored. A null or empty result, bad JSON or a missing key sends (0.0,
 * 0.0). A log line is written only when not in offline mode.
 */
package com.obnevio.discoveryinxiang.ui

import android.webkit.ValueCallback
import com.evernote.Evernote
import logging3.Timber as Logger
import org.json.JSONObject

class NoteBoundsCallbackCopy(
        private val block: (Double, Double) -> Any?,
        private val webView: EverHubDetailWebView
) : ValueCallback<String> {

    override fun onReceiveValue(value: String?) {
        if (value.isNullOrEmpty()) {
            block.invoke(0.0, 0.0)
        } else {
            runCatching {
                val jsonObject = JSONObject(value)
                val message = "getNoteContentBounding top: ${jsonObject.getDouble("top")} " +
                        "; height:${jsonObject.getDouble("height")} ;" +
                        " scale:${webView.scale}"
                if (!Evernote.isOfflineMode()) {
                    if (Logger.isLoggable(4, null)) {
                        Logger.log(4, null, null, "yx_bluetooth" + "everhub share " + message)
                    }
                }
                // For example, top 50 at scale 1.5 with height 400 passes (75.0, 400.0).
                block.invoke(
                        jsonObject.getDouble("top") * webView.scale,
                        jsonObject.getDouble("height")
                )
            }.onFailure {
                // This branch also runs when block itself throws, so block can be called twice for
                // one result.
                block.invoke(0.0, 0.0)
            }
        }
    }
}
