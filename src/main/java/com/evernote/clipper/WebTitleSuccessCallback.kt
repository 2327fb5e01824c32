/*
 * Success handler for the title fetch, reporting the URL as clippable with the title the fetch
 * stored.
 */
package com.evernote.clipper

import kotlin.jvm.internal.Ref

class WebTitleSuccessCallback(
        val listener: ClipperUrlResolver.WebTitleListener,
        val webTitle: Ref.ObjectRef<String>,
        val webUrl: String
) : (Unit) -> Unit {
    override fun invoke(unit: Unit) {
        listener.onTitleResult(true, webTitle.element, webUrl)
    }
}
