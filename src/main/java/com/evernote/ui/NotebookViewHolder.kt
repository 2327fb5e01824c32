/*
 * Caches the child views of one checkable notebook row in an expandable, checkable RecyclerView,
 * looking each one up by id once when the holder is created. The library's check handling reaches
 * the row through getCheckable, which returns the CheckedTextView.
 */
package com.evernote.ui

import android.view.View
import android.widget.Checkable
import android.widget.CheckedTextView
import android.widget.ImageView
import android.widget.TextView
import com.thoughtbot.expandablecheckrecyclerview.viewholders.CheckableChildViewHolder
import com.obnevio.R

class NotebookViewHolder(view: View) : CheckableChildViewHolder(view) {
    val container: View = itemView.findViewById(R.id.container)
    val icon: ImageView = itemView.findViewById(R.id.icon)
    val title: TextView = itemView.findViewById(R.id.title)
    val noteCountView: TextView = itemView.findViewById(R.id.note_count)
    val shareIcon: View = itemView.findViewById(R.id.share_icon)
    val description: TextView = itemView.findViewById(R.id.description)
    val downArrowContainer: View = itemView.findViewById(R.id.down_arrow_container)
    val downArrow: ImageView = itemView.findViewById(R.id.down_arrow)
    val checkableIcon: CheckedTextView = itemView.findViewById(R.id.checkable_icon)

    /**
     * The library reads and toggles the checked state on this view, so checkableIcon is what shows
     * the selection.
     */
    override fun getCheckable(): Checkable {
        return checkableIcon
    }
    /**
     * Holds an RxJava Disposable linked to this holder; this class never sets or disposes it.
     */
    var disposable: io.reactivex.disposables.Disposable? = null
}
