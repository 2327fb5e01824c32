/*
 * Reacts to the result of checking an entered URL for its page title: on success it starts the
 * clip through the activity's saveClippedNote, and on failure it shows the URL error text.
 */
package com.obnevio.clipper

import android.widget.EditText
import android.widget.TextView
import com.evernote.clipper.ClipperUrlResolver as ClipboardChecker
import com.evernote.client.tracker.Tracker
import com.evernote.util.SoftKeyboardUtils
import com.obnevio.R

/**
 * Handles the result of checking the entered URL: starts the clip
 * on success, otherwise shows an error
 */
class ClipActionListener(private val activity: ClipperNoteActivity) : ClipboardChecker.WebTitleListener {
    override fun onTitleResult(success: Boolean, title: String, url: String) {
        if (success) {
            Tracker.trackEvent("clipper_client", "click", "begin_button", null)

            val searchInput = activity.findViewById<EditText>(R.id.edit_clipper)
            SoftKeyboardUtils.hideSoftInput(searchInput)

            // Clears any error left by an earlier failed check before the clip starts.
            activity.findViewById<TextView>(R.id.tv_error).text = ""
            activity.saveClippedNote(title, url)
        } else {
            activity.findViewById<TextView>(R.id.tv_error)!!.text = activity.getString(R.string.clipper_url_error)
        }
    }
}
