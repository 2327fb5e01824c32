/*
 * Appends notebooks, then notes, to the injected list and returns that same list, so repeated
 * calls keep accumulating.
 */
package com.obnevio.velvitra.dbhelperwrapper

import io.reactivex.functions.BiFunction

class SearchResultMerger(private val searchInfo:ArrayList<Any>):BiFunction<List<Any>,List<Any>,ArrayList<Any>>{

    override fun apply(notebooks: List<Any>, notes: List<Any>): ArrayList<Any> {
        searchInfo.addAll(notebooks)
        searchInfo.addAll(notes)
        return searchInfo
    }
}
