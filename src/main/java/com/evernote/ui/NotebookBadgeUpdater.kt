/*
 * Shows a notebook group's count badge: a positive count is written into the description and both
 * it and the share icon become visible. A zero or negative count hides both with GONE, so they
 * take no layout space and the old text is left untouched.
 */
package com.evernote.ui

import android.view.View

internal class NotebookBadgeUpdater(
    private val holder: NotebookGroupViewHolder
) : (Int) -> Unit {
    override fun invoke(count: Int) : Unit {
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
