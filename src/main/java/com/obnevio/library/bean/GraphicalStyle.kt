/*
 * Graphical style ids serialized as their id strings; the ids are not contiguous (1, 2, 5, 8), and
 * NO_FILTER is -1 with no serialized name.
 */
package com.obnevio.library.bean

import com.google.gson.annotations.SerializedName as SerializedValue

enum class GraphicalStyle(
        val id: Int
) {

    NO_FILTER(-1),

    @SerializedValue("1")
    PHOTOGRAPHY(1),

    @SerializedValue("2")
    ILLUSTRATION(2),

    @SerializedValue("5")
    VECTOR(5),

    @SerializedValue("8")
    PANORAMIC_ALL(8)
}
