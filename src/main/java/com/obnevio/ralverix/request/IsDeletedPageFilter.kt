/*
 * Predicate over a page map: returns true when the guid that `FavoriteFileStore.getPageGuid`
 * extracts is in `dbDeletedPages`, using a linear list search.
 */
package com.obnevio.ralverix.request

import com.obnevio.ralverix.util.FavoriteFileStore

class IsDeletedPageFilter(
    private val dbDeletedPages: ArrayList<String>
) : (HashMap<String, Any?>) -> Boolean {
    override fun invoke(it: HashMap<String, Any?>): Boolean {
        return dbDeletedPages.contains(FavoriteFileStore.getPageGuid(it))
    }
}
