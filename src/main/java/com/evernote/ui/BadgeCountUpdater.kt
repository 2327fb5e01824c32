/*
 * Shows a notebook's count. A positive count is written into the description, and both the
 * description and the share icon are shown. Zero or a negative count hides both.
 */
package com.evernote.ui

import android.view.View

internal class BadgeCountUpdater constructor(private val holder: NotebookViewHolder) : (Int) -> Unit {
    override operator fun invoke(it: Int) {
        val count: Int = it

        if (count > 0) {
            holder.description.text = count.toString()
            holder.shareIcon.visibility = View.VISIBLE
            holder.description.visibility = View.VISIBLE
        } else {
            holder.shareIcon.visibility = View.GONE
            holder.description.visibility = View.GONE
        }
    }
}
