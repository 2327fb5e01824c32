/*
 * Shows author search results with a footer row that is always present, even before any result
 * arrives. addAuthors appends a page and refreshes the footer, and clearAuthors empties the list.
 * Row taps reach the registered OnItemClickListener, either from a bound row or through
 * handleItemClick. View type 0 is an author row and 1 is the footer.
 */
package com.obnevio.discoveryinxiang.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.R
import com.obnevio.databinding.ItemEverhubSearchAuthorBinding
import com.obnevio.discoveryinxiang.model.EverhubSearchBlogUser
import com.obnevio.discoveryinxiang.ui.item.EverhubSearchAuthorViewHolder
import com.obnevio.discoveryinxiang.ui.item.NoteFeedsBtmDescHolder

class EverhubSearchAuthorAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val authors: MutableList<EverhubSearchBlogUser> = mutableListOf()
    /**
     * Starts false; only addAuthors changes it, and clearAuthors leaves it as it was.
     */
    private var hasMore = false
    private var listener: OnItemClickListener? = null

    fun addAuthors(authors: List<EverhubSearchBlogUser>, hasMore: Boolean) {
        this.authors.addAll(authors)
        this.hasMore = hasMore
        // An empty page inserts nothing but still refreshes the footer below.
        if (authors.isNotEmpty()) {
            notifyItemRangeInserted(this.authors.size - authors.size, authors.size)
        }
        // After the append, authors.size is the footer's position: with 20 authors plus 10, rows
        // 20 to 29 are inserted and row 30 is rebound.
        notifyItemChanged(this.authors.size)
    }

    override fun getItemCount(): Int {
        // One more than the authors for the footer, so an empty list still shows it.
        return authors.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        // Any position outside the author indices maps to the footer.
        return if (position < 0 || position >= authors.size) 1 else 0
    }

    fun clearAuthors() {
        authors.clear()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> {
                val binding = ItemEverhubSearchAuthorBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                EverhubSearchAuthorViewHolder(binding)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.note_feeds_btm_desc, parent, false)
                NoteFeedsBtmDescHolder(view)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when(holder) {
            is EverhubSearchAuthorViewHolder -> {
                holder.bindUser(authors[position])
                holder.itemView.setOnClickListener {
                    // Uses the position and author taken when the row was bound.
                    listener?.onItemClick(position, authors[position])
                }
            }

            is NoteFeedsBtmDescHolder -> {
                // Footer state comes from hasMore, and its divider is always shown.
                holder.updateState(hasMore, false)
                holder.setDividerVisible(true)
            }
        }
    }

    /**
     * Passing null stops clicks from being reported.
     */
    fun setOnItemClickListener(listener: OnItemClickListener?) {
        this.listener = listener
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int, user: EverhubSearchBlogUser)
    }

    companion object {
        /** A click on the author row at position, told to the adapter's listener as a bound row would. */
        @JvmStatic
        fun handleItemClick(adapter: EverhubSearchAuthorAdapter, position: Int, view: View) {
            // Out-of-range positions, the footer's included, are ignored.
            if (position in adapter.authors.indices) {
                adapter.listener?.onItemClick(position, adapter.authors[position])
            }
        }
    }
}
