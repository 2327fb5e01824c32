/*
 * Builds a WebView lazily: each subscription to the returned Single constructs a new WebView on
 * the injected scheduler, not the subscriber's thread.
 */
package com.evernote.android.ce.webview

import android.content.Context
import android.webkit.WebView
import io.reactivex.Scheduler
import io.reactivex.Single

class WebViewFactory(private val context: Context,
                     private val scheduler: Scheduler) : WebViewCreator {

    override fun create(): Single<WebView> =
            Single.fromCallable {
                WebView(context)
            }
                    .subscribeOn(scheduler)
}
