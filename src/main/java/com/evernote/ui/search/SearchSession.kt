package com.evernote.ui.search

import android.content.Context
import android.view.ViewGroup
import com.evernote.ui.helper.DisplayUtils
import com.evernote.ui.search.TypedQueryItem.QueryType
import com.evernote.util.SearchUtils

/**
 * One query string split into its items: a typed item for each field term (notebook:, tag:, resource:, created:, ...),
 * one item for the four latitude/longitude terms of a place, and one plain item for the words.
 */
class SearchSession private constructor(val items: List<SearchQueryItem>) {

    /** Adds each item's view to [parent], with [filterText] highlighted. */
    fun addQueryViews(context: Context, parent: ViewGroup, filterText: String?) {
        for (item in items) {
            parent.addView(item.createHighlightedView(context, filterText))
        }
    }

    companion object {

        @JvmStatic
        fun fromQuery(context: Context, query: String?): SearchSession {
            val items = ArrayList<SearchQueryItem>()
            var words: SearchQueryItem? = null
            val location = ArrayList<String>()
            for (term in SearchUtils.tokenizeSearch(query, false)) {
                val colon = term.indexOf(':')
                val type = if (colon > 0) typeOf(term.substring(0, colon).trimStart('-'), term.substring(colon + 1)) else null
                when (type) {
                    null -> {
                        val plain = words
                        if (plain == null) {
                            words = SearchQueryItem(term).also { items.add(it) }
                        } else {
                            plain.appendQuery(term)
                        }
                    }
                    QueryType.LOCATION -> location.add(term)
                    QueryType.DATE -> items.add(TypedQueryItem(type, term))
                    else -> items.add(TypedQueryItem(type, term.substring(colon + 1).replace("\"", "")))
                }
            }
            if (location.size == 4) {
                // The item is named after the place at the centre of the box.
                val box = location.joinToString(" ")
                val param = TypedQueryItem(QueryType.LOCATION, null, box).parseLocation(context)
                val name = if (param != null) DisplayUtils.getLocationName(context, param.latitude, param.longitude) else null
                items.add(TypedQueryItem(QueryType.LOCATION, name, box))
            }
            return SearchSession(items)
        }

        private fun typeOf(field: String, value: String): QueryType? = when (field.lowercase()) {
            "notebook" -> QueryType.NOTEBOOK
            "tag" -> QueryType.TAG
            "resource" -> when {
                value.startsWith("image") -> QueryType.IMAGE
                value.startsWith("audio") -> QueryType.AUDIO
                else -> QueryType.ATTACHMENT
            }
            "source" -> QueryType.SOURCE
            "created", "updated" -> QueryType.DATE
            "remindertime", "reminderorder", "reminderdonetime" -> QueryType.REMINDER
            "todo" -> QueryType.TODO
            "encryption" -> QueryType.ENCRYPTION
            "latitude", "longitude" -> QueryType.LOCATION
            else -> null
        }
    }
}
