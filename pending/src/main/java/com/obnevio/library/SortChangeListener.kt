/*
 * Forwards the sort option picked in the sort dialog straight to
 * LibraryListFragment.changeSortOption and ignores the clicked view.
 */
package com.obnevio.library

import android.view.View
import com.obnevio.library.materials.MaterialSort
import com.obnevio.library.view.SortMaterialDialog

/**
 * 素材列表排序弹框的监听器
 */
class SortChangeListener(private val fragment: LibraryListFragment) : SortMaterialDialog.OnSortSelectedListener {
    override fun onSortSelected(view: View, sortBy: MaterialSort) {
        fragment.changeSortOption(sortBy)
    }
}
