/*
 * Shows a bottom sheet of sort orders taken from a string-array resource, with the row for the
 * current SortOrder checked. Row taps go to SortMaterialItemClickListener together with this
 * dialog and the caller's OnSortSelectedListener. onCreate runs later, on first display, and only
 * clears the status bar color.
 */
package com.obnevio.library.view

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.obnevio.R
import app.material.dialog.SortMaterialItemClickListener
import org.jetbrains.anko.AnkoLogger
import app.library.ui.SortOrder

class SortMaterialDialog(
        activity: Activity,
        sortBy: SortOrder,
        private val selectionListener: OnSortSelectedListener
) :
        BottomSheetDialog(activity, R.style.Add_Material_Dialog), AnkoLogger {
    companion object {
        const val DEFAULT_VALUE = 0
    }

    private var listView: ListView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.apply {
            setStatusBarColor(Color.TRANSPARENT)
        }
    }

    init {
        setContentView(R.layout.library_sort_dialog)
        setCanceledOnTouchOutside(true)

        // The !! makes construction throw if the layout lacks bottom_sheet_sort_list.
        listView = delegate.findViewById<ListView>(R.id.bottom_sheet_sort_list)!!

        val sortChoices = activity.resources.getStringArray(R.array.library_material_sort_order)
        listView?.adapter = ArrayAdapter(context, R.layout.library_sort_item, sortChoices)

        // Mark the current sort.
        listView?.setItemChecked(sortBy.id, true)
        listView?.setOnItemClickListener(
                SortMaterialItemClickListener(
                        this,
                        selectionListener))
    }

    /**
     * Callback receiving the tapped view and the chosen SortOrder.
     */
    interface OnSortSelectedListener {
        fun onSortSelected(view: View, sortBy: SortOrder)
    }
}
