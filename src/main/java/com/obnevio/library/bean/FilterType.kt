/*
 * Filter categories; each constant's Gson name is its id as a string, running from "0" for
 * NONE_FILTER to "4" for GRAPHICAL_STYLE.
 */
package com.obnevio.library.bean

import com.google.gson.annotations.SerializedName as SerializedValue

enum class FilterType(
        val id: Int
) {

    @SerializedValue("0")
    NONE_FILTER(0),

    @SerializedValue("1")
    ORIENTATION(1),

    @SerializedValue("2")
    COLOR_TYPE(2),

    @SerializedValue("3")
    ASSET_FORMAT(3),

    @SerializedValue("4")
    GRAPHICAL_STYLE(4)
}
