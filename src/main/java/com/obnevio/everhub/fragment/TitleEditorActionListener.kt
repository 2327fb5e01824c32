/*
 * Handles every editor action on the title field the same way: it hides the keyboard and clears
 * focus from titleEt. Returning true marks the action as consumed, so the default handling does
 * not run.
 */
package com.obnevio.everhub.fragment

import android.view.KeyEvent
import android.widget.EditText
import android.widget.TextView
import com.evernote.util.KeyboardUtils
import com.obnevio.R

class TitleEditorActionListener(
    private val noteEditFragment: EverHubNoteEditFragment
) : TextView.OnEditorActionListener {
    override fun onEditorAction(tv: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Callback for the note title EditText
        noteEditFragment.apply {
            // requireActivity throws if the fragment is detached, and view!! throws if it has no
            // view.
            KeyboardUtils.hideKeyboard(requireActivity())
            view!!.findViewById<EditText>(R.id.titleEt).clearFocus()
        }
        return true
    }
}
