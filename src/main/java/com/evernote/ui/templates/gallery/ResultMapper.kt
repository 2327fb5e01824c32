/*
 * Adapts a Kotlin lambda into an RxJava Function that casts each result to a gallery web view
 * source.
 */
package com.evernote.ui.templates.gallery

import io.reactivex.functions.Function

class ResultMapper(private val function: (Any) -> Any?) : Function<Any, TemplateGalleryState.WebViewSource> {

    override fun apply(value: Any): TemplateGalleryState.WebViewSource? {
        // The cast lets null through but throws ClassCastException for any other type.
        return function.invoke(value) as TemplateGalleryState.WebViewSource?
    }
}
