package com.obnevio.library.bean

import com.google.gson.annotations.SerializedName

/**
 * Each id equals the ordinal, and SerializedName holds it as text.
 */
enum class SortType(val id: Int) {
    @SerializedName(value = "0")
    BEST(0),

    @SerializedName(value = "1")
    TIME(1),

    @SerializedName(value = "2")
    FRESH(2),
}
