/*
 * Failure handler for the title fetch in checkClipText: depending on continueOnTitleError, it
 * either still reports the URL with any title read, or reports no clip.
 */
package com.evernote.clipper

import kotlin.jvm.internal.Ref

class WebTitleFailureCallback(
        val continueOnTitleError: Boolean,
        val listener: ClipperUrlResolver.WebTitleListener,
        val webTitle: Ref.ObjectRef<String>,
        val webUrl: String
) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        if (continueOnTitleError) {
            listener.onTitleResult(true, webTitle.element, webUrl)
        } else {
            listener.onTitleResult(false)
        }
    }
}
