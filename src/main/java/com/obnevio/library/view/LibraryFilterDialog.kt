/*
 * Shows a bottom sheet listing filter choices of any type T, turned into text by the caller's
 * FilterLabelProvider. The init block builds the list, checks the row of the current selection and
 * routes taps to onFilterItemClick. That method closes the sheet and then passes the tapped choice
 * to OnFilterSelectedListener.
 */
package com.obnevio.library.view

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.obnevio.R

/**
 * Bottom sheet that lists filter choices and reports the one picked.
 */
class LibraryFilterDialog<T>(
        activity: Activity,
        selected: T,
        filterChoices: List<T>,
        private val labelProvider: FilterLabelProvider<T>,
        private val selectionListener: OnFilterSelectedListener<T>) :
        BottomSheetDialog(activity, R.style.Add_Material_Dialog) {
    private var listView: ListView? = null

    interface FilterLabelProvider<T> {
        fun toLabel(item: T): String
    }

    interface OnFilterSelectedListener<T> {
        fun onSelected(view: View, selected: T)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.apply {
            setStatusBarColor(Color.TRANSPARENT)
        }
    }

    init {
        setContentView(R.layout.library_filter_dialog)
        setCanceledOnTouchOutside(true)
        listView = delegate.findViewById<ListView>(R.id.bottom_sheet_list)!!

        // Labels keep the order of filterChoices, so list position i always stands for
        // filterChoices[i], which onFilterItemClick relies on.
        val filterChoicesLabel = filterChoices.map { labelProvider.toLabel(it) }
        listView?.adapter = ArrayAdapter(context, R.layout.library_sort_item, filterChoicesLabel)

        // Mark the current choice.
        val selectedIdx = filterChoices.indexOf(selected)
        // indexOf compares with equals; a selection absent from the list (-1) checks row 0
        // instead, e.g. choices [A, B] with selected C checks A.
        listView?.setItemChecked(if (selectedIdx >= 0) selectedIdx else 0, true)
        listView?.setOnItemClickListener { parent, view, position, l ->
            onFilterItemClick(filterChoices, parent, view, position, l)
        }
    }

    private fun onFilterItemClick(
            filterChoices: List<T>,
            parent: AdapterView<*>,
            view: View,
            i: Int,
            l: Long
    ) {
        // The sheet is dismissed before the listener runs, so the callback sees it already
        // closing.
        dismiss()
        selectionListener.onSelected(view, filterChoices[i])
    }

}
