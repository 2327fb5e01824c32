/*
 * Header click listener that opens the sort dialog of the adapter's owning fragment.
 */
package com.obnevio.library

import android.view.View

class MaterialHeaderClickListener(
        private val adapter: LibraryListFragment.MaterialListAdapter
) : View.OnClickListener {

    override fun onClick(view: View) {
        adapter.fragment.showSortDialog()
    }

}
