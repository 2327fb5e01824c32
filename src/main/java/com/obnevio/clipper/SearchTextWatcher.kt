/*
 * Keeps the text box's helper views in step with its text. The clear icon shows only while there
 * is text, and emptying the box also clears the error message.
 */
package com.obnevio.clipper

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.obnevio.R

/**
 * A [TextWatcher] for the search text box
 */
class SearchTextWatcher(private val activity: ClipperNoteActivity) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
        // A null Editable counts as empty, like an empty one.
        val empty = s == null || s.isEmpty()

        if (empty) {
            activity.findViewById<TextView>(R.id.tv_error).text = ""
        }

        activity.findViewById<ImageView>(R.id.search_clear)!!.visibility = if (empty) View.GONE else View.VISIBLE
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
}
