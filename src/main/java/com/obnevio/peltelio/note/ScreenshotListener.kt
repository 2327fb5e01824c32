/*
 * Records a screenshot tracking event each time the watched location reports a new file; the file
 * name is not used.
 */
package com.obnevio.peltelio.note

import app.watch.FileWatcher
import com.evernote.client.tracker.Tracker

class ScreenshotListener(private val fragment: PelteLioFragment) : FileWatcher.FileListener {
    override fun onFileCreated(fileName: String) {
        // requireActivity throws if the fragment is detached; the event is posted to the UI
        // thread.
        fragment.requireActivity().runOnUiThread {
            Tracker.trackEvent("screenshot", "note_text_editor", "", null)
        }
    }

    override fun onFileModified(fileName: String) {}
}
