/*
 * Forwards the order chosen in the sort dialog to the fragment's updateSortOption and ignores the
 * clicked view.
 */
package com.obnevio.library

import android.view.View
import com.obnevio.library.view.SortMaterialDialog
import app.library.ui.SortOrder

class SortMaterialListener(
    private val fragment: MyLibraryFragment
) : SortMaterialDialog.OnSortSelectedListener {
    override fun onSortSelected(view: View, order: SortOrder) {
        fragment.updateSortOption(order)
    }
}
