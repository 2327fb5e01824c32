/*
 * Receives the result of a WebView JavaScript evaluation as a JSON string with numeric top and
 * height, and passes both to block. top is multiplied by the web view's scale and height is passed
 * unscaled. A null or empty result, unparseable JSON or a missing key sends (0.0, 0.0). Outside
 * offline mode the values are logged first.
 */
package com.obnevio.discoveryinxiang.ui

import android.webkit.ValueCallback
import com.evernote.Evernote
import logging3.Timber as Logger
import org.json.JSONObject

class NoteBoundsCallback(
        private val block: (Double, Double) -> Unit,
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
                // For example, top 120 at scale 2.0 with height 300 passes (240.0, 300.0).
                block.invoke(
                        jsonObject.getDouble("top") * webView.scale,
                        jsonObject.getDouble("height")
                )
            }.onFailure {
                // Exceptions thrown from inside block are also caught here, which leads to a
                // further call with zeros.
                block.invoke(0.0, 0.0)
            }
        }
    }
}
