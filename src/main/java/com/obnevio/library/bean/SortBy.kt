package com.obnevio.library.bean

import com.google.gson.annotations.SerializedName

/**
 * order and the SerializedName value hold identical lowercase text.
 */
enum class SortBy(val order: String) {
    @SerializedName(value = "asc")
    ASC("asc"),

    @SerializedName(value = "desc")
    DESC("desc");
}
