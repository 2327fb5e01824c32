/*
 * Contract for starting a search with a keyword; MaterialSearcher implements it.
 */
package com.obnevio.library.search

interface SearchCallback {
    fun onSearch(keyword: String)
}
