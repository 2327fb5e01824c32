/*
 * String callback that ignores its argument and makes the fragment's publish text view visible; it
 * never hides the view again.
 */
package com.obnevio.everhub.fragment

import android.view.View
import android.widget.TextView
import com.obnevio.R

internal class PublishVisibilityAction(private val fragment: EverHubNoteFragment) : (String) -> Unit {
    override fun invoke(p1: String) {
        (fragment.requireView().findViewById<View>(R.id.publishTv) as TextView).visibility = View.VISIBLE
    }
}
