/*
 * Where a page comes from: server url with HTML, or local url.
 */
package com.evernote.android.ce.javascript.bridge

sealed class WebViewSource {
  data class WebViewFromServer(val url: String, val html: String) : WebViewSource()
  data class WebViewFromLocal(val url: String) : WebViewSource()
}
