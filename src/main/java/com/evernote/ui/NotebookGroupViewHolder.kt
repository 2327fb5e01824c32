/*
 * Holds the views of one notebook group row in an expandable, checkable list. Expanding and
 * collapsing animate the down arrow to 180 degrees and back to 0. The check state lives on the
 * CheckedTextView that getCheckable returns.
 */
package com.evernote.ui

import android.view.View
import android.widget.Checkable
import android.widget.CheckedTextView
import android.widget.ImageView
import android.widget.TextView
import com.thoughtbot.expandablecheckrecyclerview.viewholders.CheckableGroupViewHolder
import com.obnevio.R
import io.reactivex.disposables.Disposable

class NotebookGroupViewHolder(view: View) : CheckableGroupViewHolder(view) {
    private val container: View
    val icon: ImageView
    val title: TextView
    val noteCount: TextView
    val shareIcon: View
    val description: TextView
    val downArrowContainer: View
    val downArrow: ImageView
    private val checkableIcon: CheckedTextView
    /**
     * Holds a subscription for this row that binding code sets and disposes; the holder itself
     * never reads it.
     */
    var disposable: Disposable? = null
    override fun expand() {
        downArrow.animate().rotation(180f)
    }

    override fun collapse() {
        downArrow.animate().rotation(0f)
    }

    override fun getCheckable(): Checkable {
        return checkableIcon
    }

    /**
     * Runs once per holder; each of these ids must exist in the row layout.
     */
    init {
        container = itemView.findViewById(R.id.container)
        icon = itemView.findViewById(R.id.icon)
        title = itemView.findViewById(R.id.title)
        noteCount = itemView.findViewById(R.id.note_count)
        shareIcon = itemView.findViewById(R.id.share_icon)
        description = itemView.findViewById(R.id.description)
        downArrowContainer = itemView.findViewById(R.id.down_arrow_container)
        downArrow = itemView.findViewById(R.id.down_arrow)
        checkableIcon = itemView.findViewById(R.id.checkable_icon)
    }
}
