/*
 * Callback contract for handing a nullable CeWebView to an implementer.
 */
package com.evernote.note.composer.richtext.ce

interface CeWebViewListener {
  fun attachWebView( webView: CeWebView?)
}
