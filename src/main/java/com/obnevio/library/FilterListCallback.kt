/*
 * Hands a received filter list to the fragment's filter adapter, if one exists.
 */
package com.obnevio.library

class FilterListCallback(
    private val fragment: SuggestLibraryFragment
) : (List<Filter>) -> Unit {

    override fun invoke(list: List<Filter>) {
        fragment.filterAdapter?.updateFilters(list)
    }
}
