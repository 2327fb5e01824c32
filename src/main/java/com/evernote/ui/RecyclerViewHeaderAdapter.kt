/*
 * Lays out a list with header views first and data items after. Adapter positions from 0 up to
 * headerViews.size are headers, and every later position maps to data by subtracting the header
 * count. Subclasses supply the data view types, view holders, binding and a diff callback that
 * covers only the data. HeaderDiffCallback wraps that callback so the diff covers the combined
 * list. setData diffs the old list against the new one, swaps the list, then sends the changes to
 * the RecyclerView.
 */
package com.evernote.ui

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.util.CommonUtils
import com.evernote.util.AccountUtils
import com.evernote.util.ViewUtil2
import com.obnevio.R

/**
 * A [RecyclerView] adapter which shows header views at the top of the list
 * Uses [DiffUtil] to optimize the list notification
 */
abstract class RecyclerViewHeaderAdapter<T>(private var data: List<T>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The size of this list is the offset between adapter positions and data indices.
     */
    private val headerViews: MutableList<View> = mutableListOf()
    protected fun getItem(i: Int): T {
        // Converts an adapter position to a data index. With 2 headers, position 5 reads data[3];
        // a position inside the header range would give a negative index.
        return data[i - headerViews.size]
    }

    override fun getItemCount(): Int {
        return data.size + headerViews.size
    }

    abstract fun getDataItemViewType(position: Int): Int

    /**
     * Creates a [DiffUtil.Callback] that can be used to diff two sets of data
     */
    abstract fun createDiffCallback(oldData: List<T>, newData: List<T>): DiffUtil.Callback

    /**
     * Creates a [RecyclerView.ViewHolder] to represent a data item
     */
    abstract fun createDataViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder

    /**
     * Binds the view in a [RecyclerView.ViewHolder] at a position to a specified data item
     */
    abstract fun bindDataViewHolder(holder: RecyclerView.ViewHolder, position: Int)

    override fun getItemViewType(position: Int): Int {
        // Header positions get TYPE_HEADER, and every other position asks the subclass. A subclass
        // must not return 0, because onCreateViewHolder would then build a header holder for a
        // data row.
        if (position < headerViews.size) {
            return TYPE_HEADER
        }
        val viewType = getDataItemViewType(position)
        if (viewType == TYPE_HEADER && AccountUtils.features().isTrialExpired()) {
            throw RuntimeException("internalGetItemViewType() returned value equivalent to TYPE_HEADER")
        }
        return viewType
    }

    fun setData(newData: List<T>) {
        // headerViews is passed as both the old and new headers because setData changes only the
        // data, so the headers diff as unchanged. The diff runs before data is replaced and the
        // dispatch runs after, so the RecyclerView sees the new counts when it applies the
        // updates.
        val result = DiffUtil.calculateDiff(HeaderDiffCallback(headerViews, headerViews,
                createDiffCallback(data, newData)))
        data = newData
        result.dispatchUpdatesTo(this)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is HeaderViewHolderItem) {
            (holder.itemView as ViewGroup).apply {
                removeAllViews()
                // A View can have only one parent, so the header is detached from wherever it was
                // last shown before it is added to this row's container.
                ViewUtil2.removeFromParent(headerViews[position])

                addView(headerViews[position])
            }
        } else {
            // The adapter position is passed unchanged, with the header offset still included;
            // subclasses reach their data through getItem.
            bindDataViewHolder(holder, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_HEADER) {
            // All header rows use the same inflated container layout; the actual header view is
            // attached at bind time.
            HeaderViewHolderItem(CommonUtils.inflateView(parent, R.layout.recyclerview_header_row, parent, false))
        } else {
            createDataViewHolder(parent, viewType)
        }
    }

    class HeaderViewHolderItem(view: View) : RecyclerView.ViewHolder(view)

    class HeaderDiffCallback(
            private val oldHeaders: List<View>,
            private val newHeaders: List<View>,
            private val dataDiffCallback: DiffUtil.Callback
    ) : DiffUtil.Callback() {
        override fun getOldListSize(): Int {
            return oldHeaders.size + dataDiffCallback.getOldListSize()
        }

        override fun getNewListSize(): Int {
            return newHeaders.size + dataDiffCallback.getNewListSize()
        }

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // Positions below the header count are headers, and a header never matches a data
            // item. Data positions are shifted down by the header count before the wrapped
            // callback sees them. For example, with 1 header on each side, old 3 and new 2 ask the
            // data callback about 2 and 1.
            val oldIsHeader = oldItemPosition < oldHeaders.size
            val newIsHeader = newItemPosition < newHeaders.size
            return if (oldIsHeader && newIsHeader) {
                oldHeaders[oldItemPosition] == newHeaders[newItemPosition]
            } else if (!oldIsHeader && !newIsHeader) {
                dataDiffCallback.areItemsTheSame(oldItemPosition - oldHeaders.size, newItemPosition - newHeaders.size)
            } else {
                false
            }
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // Uses the same split as areItemsTheSame. Two headers count as unchanged only when
            // they compare equal.
            val oldIsHeader = oldItemPosition < oldHeaders.size
            val newIsHeader = newItemPosition < newHeaders.size
            return if (oldIsHeader && newIsHeader) {
                oldHeaders[oldItemPosition] == newHeaders[newItemPosition]
            } else if (!oldIsHeader && !newIsHeader) {
                dataDiffCallback.areContentsTheSame(oldItemPosition - oldHeaders.size, newItemPosition - newHeaders.size)
            } else {
                false
            }
        }
    }

    companion object {
        private const val TYPE_HEADER = 0
    }
}
