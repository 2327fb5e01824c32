// Stand-in for rxbinding2's appcompat-v7 module (com.jakewharton.rxbinding2.support.v7.widget.RxSearchView), which is
// built on the old support library: query-text events of an androidx SearchView, starting with its current query.
package com.jakewharton.rxbinding2.support.v7.widget

import androidx.appcompat.widget.SearchView
import io.reactivex.Observable

object RxSearchView {
    @JvmStatic
    fun queryTextChangeEvents(view: SearchView): Observable<SearchViewQueryTextEvent> =
        Observable.create { emitter ->
            emitter.onNext(SearchViewQueryTextEvent(view.query))
            view.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextChange(newText: String): Boolean {
                    if (!emitter.isDisposed) emitter.onNext(SearchViewQueryTextEvent(newText))
                    return true
                }

                override fun onQueryTextSubmit(query: String): Boolean {
                    if (!emitter.isDisposed) emitter.onNext(SearchViewQueryTextEvent(query))
                    return true
                }
            })
            emitter.setCancellable { view.setOnQueryTextListener(null) }
        }
}

/** One query-text change or submit of a SearchView: the text. */
class SearchViewQueryTextEvent(private val queryText: CharSequence) {
    fun queryText(): CharSequence = queryText
}
