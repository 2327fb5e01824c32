/*
 * Drives a RecyclerView whose first two rows are fixed sort buttons (best, then newest), with the
 * filters passed to updateFilters below them. Sort rows read and write the view model's sortType.
 * While attached, each sort holder observes that LiveData, so a change repaints both buttons. A
 * change also asks the view model to invalidate materials. Filter rows show either the chosen
 * option or the filter name, and hand taps to FilterItemClickListener along with the filter's
 * index in filterList. Observers are added on attach and removed on detach, so a holder listens
 * only while it is on screen.
 */
package com.obnevio.library

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.R
import com.obnevio.library.bean.SortType
import com.obnevio.library.viewmodel.LibraryViewModel
import app.util5.isSelectQuery

class FilterListAdapter(val viewModel: LibraryViewModel, val onItemClick: (Int, Filter) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val VIEW_TYPE_SORT = 0
        /**
         * Sort rows take positions 0 and 1, which matches the literal check in getItemViewType.
         * getItemCount and the filter index math both rely on this value.
         */
        private const val SORT_ITEM_COUNT = 2
    }

    private val filterList = mutableListOf<Filter>()
    private val filterViewType = 1 // 过滤器项的类型
    private val headerCount = SORT_ITEM_COUNT

    // 更新过滤器列表
    fun updateFilters(list: List<Filter>) {
        filterList.clear()
        filterList.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        // With 3 filters there are 5 rows. An empty list still shows the two sort rows.
        return filterList.size  + headerCount  // 固定显示头部项 + 过滤器数量
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0 || position == 1) {
            VIEW_TYPE_SORT // 前两个位置是 LibrarySort
        } else {
            filterViewType // 剩下的都是 Filter 项
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == VIEW_TYPE_SORT) {
            (holder as SortViewHolder).bindSortType(
                if ( position == 0 ) SortType.BEST
                else SortType.TIME
            )
        } else {
            // For example, position 4 maps to filterList[2]. An index outside filterList leaves
            // the holder unbound.
            val filterPosition = position - headerCount  // 减去头部项的数量
            if (filterPosition >= 0 && filterPosition < filterList.size) {
                (holder as FilterViewHolder).bind(filterPosition, filterList[filterPosition])
            }
        }
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        // observeForever has no lifecycle owner, so this observer has to be removed again in
        // onViewDetachedFromWindow.
        if (holder is SortViewHolder) viewModel.sortType.observeForever(holder.sortObserver)
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        if (holder is SortViewHolder) viewModel.sortType.removeObserver(holder.sortObserver)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == VIEW_TYPE_SORT) {
            SortViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_library_filter_sort, parent, false))
        } else {
            FilterViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_library_filter, parent, false))
        }
    }

    inner class SortViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val sortButton: Button = itemView.findViewById(R.id.item_library_sort)
        private val divider: View = itemView.findViewById(R.id.item_title_divider)
        private val context = itemView.context
        /**
         * The sort this row stands for. sortObserver reads it, so bindSortType sets it before the
         * first repaint.
         */
        private var boundSort: SortType = SortType.BEST
        /**
         * Ignores the emitted value and repaints by comparing boundSort with the current sortType.
         */
        val sortObserver = Observer<SortType?> { updateSortState(this@SortViewHolder, boundSort) }
        private fun updateSortState(holder: SortViewHolder, sort: SortType) {
            val backgroundDrawable: Drawable?
            val textColor: Int
            // The row is highlighted only when the view model's current sort equals this row's
            // sort. A null value highlights neither row.
            if (viewModel.sortType.value == sort) {
                backgroundDrawable = ContextCompat.getDrawable(
                    holder.context,
                    R.drawable.btn_14dp_radius_green_bg
                )
                // textColor holds a color resource id, which is resolved to a color value when it
                // is applied below.
                textColor = R.color.yxcommon_day_ffffffff
            } else {
                backgroundDrawable = null
                textColor = R.color.yxcommon_day_c4c4c4
            }
            holder.sortButton.background = backgroundDrawable
            holder.sortButton.setTextColor(ContextCompat.getColor(holder.context, textColor))
            holder.sortButton.text = holder.context.getString(
                if (sort == SortType.BEST) R.string.library_sort_best else R.string.library_sort_newest
            )
            // The divider is shown only on the newest row (position 1).
            holder.divider.visibility = if (sort == SortType.TIME) View.VISIBLE else View.GONE
        }

        fun bindSortType(sortType: SortType) {
            // The row paints now; while attached, sortObserver repaints it on every change.
            boundSort = sortType
            updateSortState(this, sortType)
            sortButton.setOnClickListener {
                val oldValue = viewModel.sortType.value
                // Tapping the sort that is already active does nothing, so the materials are not
                // reloaded.
                if(oldValue != sortType){
                    // update UI
                    viewModel.changeSortType(sortType)
                    // Rebinds every row, which repaints both sort buttons straight away.
                    notifyDataSetChanged()
                    // rebuild RecyclerviewList
                    viewModel.invalidateMaterials()
                }
            }
        }
    }

    inner class FilterViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val nameView: TextView = itemView.findViewById(R.id.item_library_filter_tv)
        private val iconView: ImageView = itemView.findViewById(R.id.item_library_filter_iv)

        fun bind(position: Int,filter: Filter) {
            // Filters that pass isSelectQuery show the icon and may display the chosen option's
            // name instead of the filter name.
            val isSelectQuery = filter.isSelectQuery()
            if (isSelectQuery) {
                iconView.visibility = View.VISIBLE
                // 仅当selectedOption有有效值时才保持选中状态
                val optionValue = filter.selectedOption?.optionValue ?: ""
                // An option counts as chosen only if its value is non-empty and not "NO_FILTER".
                // For example, a null value becomes "", so the filter name is shown unselected.
                if ( optionValue.isNotEmpty() && optionValue != "NO_FILTER") {
                    nameView.text = filter.selectedOption?.optionName
                    nameView.isSelected = true
                    iconView.isSelected = true
                } else {
                    nameView.text = filter.name
                    nameView.isSelected = false
                    iconView.isSelected = false
                }
            } else {
                iconView.visibility = View.GONE
                nameView.text = filter.name
                // Other filters take their selection only from selectedRadio, and null is treated
                // as unselected.
                nameView.isSelected = filter.selectedRadio ?: false
            }
            // A new listener is set on each bind so that it carries this row's current filter.
            // Position here is the filterList index, not the adapter position.
            itemView.setOnClickListener(
                FilterItemClickListener(
                    this@FilterListAdapter,
                    position,
                    filter
                )
            )
        }

    }
}
