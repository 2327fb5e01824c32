/*
 * Routes a filter row click to the adapter's onItemClick, if set, with the row's position and
 * filter.
 */
package com.obnevio.library

import android.view.View

class FilterItemClickListener(
    val adapter: FilterListAdapter,
    val position: Int,
    val filter: Filter
) : View.OnClickListener {

    override fun onClick(v: View?) {
        adapter.onItemClick?.invoke(position, filter)
    }
}
