/*
 * Shows a CreateTaskInputDialog with the given link text and URL, the fragment's dispatcher and a
 * TrackValueObserver; it is skipped when the fragment has no context.
 */
package com.obnevio.peltelio.note

import com.obnevio.peltelio.views.CreateTaskInputDialog

class LinkDialogRunnable(
    private val fragment: PelteLioFragment,
    private val linkText: String?,
    private val linkUrl: String
) : Runnable {
    override fun run() {
        fragment.context?.let {
            CreateTaskInputDialog(
                linkText,
                linkUrl, it, fragment.commandDispatcher, TrackValueObserver(fragment)
            ).show()
        }
    }
}
