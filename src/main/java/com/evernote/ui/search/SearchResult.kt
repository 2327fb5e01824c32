package com.evernote.ui.search

import android.app.Activity
import android.view.View
import android.widget.LinearLayout

/** The summary of a search: its query items, shown as one row of chips. */
class SearchResult(private val items: List<SearchQueryItem>) {

    /** The first item, which names the search. */
    fun getLabel(): SearchQueryItem = items[0]

    fun createView(activity: Activity): View {
        val row = LinearLayout(activity)
        row.orientation = LinearLayout.HORIZONTAL
        for (item in items) {
            row.addView(item.createView(activity))
        }
        return row
    }
}
