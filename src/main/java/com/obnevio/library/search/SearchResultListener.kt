package com.obnevio.library.search

import com.obnevio.library.bean.MaterialInfoBean

/**
 * Gets the final list. MaterialSearcher calls it on the main thread, after a local or an online
 * search.
 */
interface SearchResultListener {
    fun onSearchResult(searchResult: ArrayList<MaterialInfoBean>)
}
