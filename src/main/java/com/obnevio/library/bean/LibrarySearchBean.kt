/*
 * Search result page that Gson reads from the hasMore and materials keys; materials may be null
 * when the key is missing.
 */
package com.obnevio.library.bean

import com.google.gson.annotations.SerializedName as SerializedValue

data class LibrarySearchBean(
        @SerializedValue("hasMore")
        val hasMore: Boolean,
        @SerializedValue("materials")
        val materials: List<MaterialInfoBean>?
)
