package com.evernote.ui.search

import com.evernote.ui.SearchActivity.DateParam
import com.evernote.ui.SearchActivity.LocationParam
import com.evernote.ui.SearchActivity.NotebookParam

/** The activity hosting the refine screen: it keeps the refine filters. */
interface SearchHost {

    fun setFilters(notebook: NotebookParam?, tags: ArrayList<String>?, attachments: ArrayList<String>?,
                   todo: ArrayList<String>?, location: LocationParam?, dates: ArrayList<DateParam>?)

    /** The value of one filter row: a NotebookParam, a LocationParam, a list of DateParam or a list of strings. */
    fun getFilterValue(type: RefineSearchFragment.FilterType): Any?
}
