/*
 * An RxJava BiFunction that builds a new TemplateGalleryState from a CE action and a web view
 * source on each call.
 */
package com.evernote.ui.templates.gallery

import io.reactivex.functions.BiFunction

object EventUrlCombiner : BiFunction<TemplateGalleryState.CeAction, TemplateGalleryState.WebViewSource, TemplateGalleryState> {
    override fun apply(ceEvent: TemplateGalleryState.CeAction, webVewUrl: TemplateGalleryState.WebViewSource): TemplateGalleryState {
        return TemplateGalleryState(ceEvent, webVewUrl)
    }

}
