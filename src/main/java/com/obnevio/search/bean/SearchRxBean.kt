/*
 * A mutable pair of a nullable Int code and an untyped payload, plus the constant SEARCH_SORT = 1.
 */
package com.obnevio.search.bean

data class SearchRxBean(var code: Int? = null, var data: Any? = null) {
    companion object {
        const val SEARCH_SORT = 1
    }
}
