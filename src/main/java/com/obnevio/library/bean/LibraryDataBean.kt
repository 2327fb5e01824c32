/*
 * Library listing with quota strings defaulting to "0", a hasMore flag and a nullable materials
 * list.
 */
package com.obnevio.library.bean

class LibraryDataBean {
    var usedQuota: String = "0"
    var uploadLimit: String = "0"
    var hasMore = false
    var metadatas: ArrayList<Material>? = null
}
