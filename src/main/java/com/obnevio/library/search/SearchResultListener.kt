package com.obnevio.library.search

import com.obnevio.library.bean.MaterialInfoBean

/**
 * Gets the final list. MaterialSearcher calls it on the main thread after a local search and on an
 * io thread after an online one.
 */
interface SearchResultListener {
    fun onSearchResult(searchResult: ArrayList<MaterialInfoBean>)
}
