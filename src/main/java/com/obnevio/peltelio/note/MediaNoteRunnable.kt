/*
 * Runnable that reads the fragment's dismissFragmentLoading member each time it runs.
 */
package com.obnevio.peltelio.note

import fragmentdialog.dismissFragmentLoading

internal class MediaNoteRunnable(private val fragment: AIMediaNoteFragment) : Runnable {
    override fun run() {
        fragment.dismissFragmentLoading
    }
}
