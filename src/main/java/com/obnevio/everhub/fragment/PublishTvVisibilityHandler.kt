/*
 * Makes publishTv on EverHubClipNoteFragment visible, whatever string it receives.
 */
package com.obnevio.everhub.fragment

import android.view.View
import android.widget.TextView
import com.obnevio.R

internal class PublishTvVisibilityHandler(
    private val fragment: EverHubClipNoteFragment
) : (String) -> Unit {
    override fun invoke(value: String) {
        fragment.view!!.findViewById<TextView>(R.id.publishTv).visibility = View.VISIBLE
    }
}
