/*
 * Lists workspaces in a RecyclerView through the header-aware base adapter. Each row is inflated
 * by createDataViewHolder and filled by bind, which stores the item in the row's tag and attaches
 * one shared click listener. That listener reads the tag back and opens the workspace detail
 * screen for a result. DiffUtil matches rows by workspace guid and rebinds them when the name or
 * any of the three counts changes.
 */
package com.evernote.ui.workspace.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.evernote.android.plurals.PluralFormatter
import com.evernote.android.plurals.PluralFormatterProvider
import com.evernote.database.dao.WorkspaceDataObject
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.RecyclerViewHeaderAdapter
import com.evernote.ui.workspace.detail.WorkspaceDetailFragment
import com.obnevio.R
import app.component.ComponentResolver

class WorkspacesListAdapter(private val fragment: EvernoteFragment,
                            workspaceList: List<WorkspaceDataObject>) : RecyclerViewHeaderAdapter<WorkspaceDataObject>(workspaceList) {

    companion object {
        /** A click on a workspace row, as the rows' own listener handles it. */
        @JvmStatic
        fun onWorkspaceClick(adapter: WorkspacesListAdapter, view: View) = adapter.clickListener.onClick(view)
    }

    /**
     * Reads back the item that bind stored in the tag; a view without a WorkspaceDataObject tag
     * makes the cast throw ClassCastException.
     */
    private val clickListener: View.OnClickListener = View.OnClickListener { view ->
        val data = view.tag as WorkspaceDataObject
        // 9738 is the request code for the workspace detail screen
        fragment.startIntentForResult(WorkspaceDetailFragment.createIntent(
                fragment.account, data.workspace.guid, data.workspace.name), 9738)
    }

    override fun bindDataViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        // Holders of any other type are left unbound.
        if (holder is WorkspaceViewHolderItem) {
            holder.bind(item, clickListener)
        }
    }

    override fun createDataViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return WorkspaceViewHolderItem(LayoutInflater.from(parent.context).inflate(R.layout.workspace_list_item, parent, false))
    }

    override fun createDiffCallback(old: List<WorkspaceDataObject>, new: List<WorkspaceDataObject>): DiffUtil.Callback {
        return WorkspacesDiffCallback(old, new)
    }


    /**
     * Every data row reports type 1, and createDataViewHolder ignores viewType, so all data rows
     * share one layout.
     */
    override fun getDataItemViewType(position: Int): Int {
        return 1
    }

    class WorkspacesDiffCallback(
            private val oldList: List<WorkspaceDataObject>,
            private val newList: List<WorkspaceDataObject>
    ): DiffUtil.Callback() {
        override fun getOldListSize(): Int {
            return oldList.size
        }

        override fun getNewListSize(): Int {
            return newList.size
        }

        /**
         * Identity is the guid alone, so a renamed workspace keeps its row and is rebound rather
         * than removed and reinserted.
         */
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldList[oldItemPosition].workspace.guid == newList[newItemPosition].workspace.guid
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldItem = oldList[oldItemPosition]
            val newItem = newList[newItemPosition]

            // Only these four fields are compared; a change anywhere else in the item leaves the
            // old binding on screen.
            return oldItem.noteCount == newItem.noteCount &&
                    oldItem.notebookCount == newItem.notebookCount &&
                    oldItem.workspace.name == newItem.workspace.name &&
                    oldItem.memberCount == newItem.memberCount
        }

    }

    inner class WorkspaceViewHolderItem(
            itemView: View
    ): RecyclerView.ViewHolder(itemView) {

        private val titleView: TextView = itemView.findViewById(R.id.title)

        private val shareIconView: ImageView = itemView.findViewById(R.id.share_icon)

        private val onlyMeTextView: TextView = itemView.findViewById(R.id.only_me_text)

        private val descriptionView: TextView = itemView.findViewById(R.id.description)

        /**
         * Stays unset when the fragment had no context while this holder was being built.
         */
        lateinit var plurr: PluralFormatter

        init {
            fragment.context?.let {
                plurr = ComponentResolver.resolve(it, PluralFormatterProvider::class.java).getFormatter()
            }
        }

        fun bind(item: WorkspaceDataObject, clickListener: View.OnClickListener) {
            // Rows are recycled, so the tag and listener are reset on every bind to point at the
            // current item.
            itemView.tag = item
            itemView.setOnClickListener(clickListener)
            titleView.text = item.workspace.name

            // For example, memberCount 3 shows the share icon and a plural text built from "3"; a
            // count of 1 or 0 shows the only-me label instead.
            if (item.memberCount > 1) {
                shareIconView.visibility = View.VISIBLE
                onlyMeTextView.visibility = View.GONE
                // the formatter is only set when the fragment had a context
                if (::plurr.isInitialized) {
                    descriptionView.text = plurr.format(R.string.plural_x_members, "N", item.memberCount.toString())
                }
                descriptionView.visibility = View.VISIBLE
            } else {
                shareIconView.visibility = View.GONE
                onlyMeTextView.visibility = View.VISIBLE
                // Hiding the description keeps text left over from a shared workspace's earlier
                // binding out of view.
                descriptionView.visibility = View.GONE
            }
        }
    }
}
