package com.obnevio.ralverix.view

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.functional.BinaryFunction
import com.obnevio.ralverix.view.adapter.RalveRixFavoritePageAdapter

/**
 * Drag to reorder the pages of a favorite: the adapter's page list is moved and the adapter told,
 * so its data observer (EverFavoritePageListFragment) moves the meta pages and renumbers the rows.
 * Swiping is off.
 */
class RalveRixFavoriteItemTouchHelperCallback(
    private val adapter: RalveRixFavoritePageAdapter
) : ItemTouchHelper.Callback() {

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        val layoutManager = recyclerView.layoutManager
        val dragFlags = when {
            layoutManager is GridLayoutManager ->
                ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
            layoutManager is LinearLayoutManager && layoutManager.orientation == RecyclerView.HORIZONTAL ->
                ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
            else -> ItemTouchHelper.UP or ItemTouchHelper.DOWN
        }
        return makeMovementFlags(dragFlags, 0)
    }

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        val from = viewHolder.adapterPosition
        val to = target.adapterPosition
        val pages = adapter.getPages() ?: return false
        if (from == RecyclerView.NO_POSITION || to == RecyclerView.NO_POSITION || from >= pages.size || to >= pages.size) {
            return false
        }
        moveItem(pages, from, to)
        adapter.notifyItemMoved(from, to)
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // Swipe flags are 0 in getMovementFlags, so no row is ever swiped away.
    }

    companion object {
        /** Moves the element at [from] to [to], shifting the ones between by one (adjacent swaps). */
        @JvmStatic
        fun <T> moveItem(list: List<T>?, from: Int, to: Int) {
            if (list == null || from !in list.indices || to !in list.indices) {
                return
            }
            val swap = ListSwapper(list)
            if (from < to) {
                for (i in from until to) {
                    swap(i, i + 1)
                }
            } else {
                for (i in from downTo to + 1) {
                    swap(i, i - 1)
                }
            }
        }

        /**
         * After a move from [from] to [to], every row between the two changed place: [update] gets
         * (first changed position, position) for each of them, so their page numbers are redrawn.
         */
        @JvmStatic
        fun moveItem(from: Int, to: Int, update: BinaryFunction<Int, Int, *>) {
            val start = minOf(from, to)
            for (position in start..maxOf(from, to)) {
                update(start, position)
            }
        }
    }
}
