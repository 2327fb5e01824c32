/*
 * Gson writes the three shapes as "1", "2" and "3"; NO_FILTER has no annotation and uses its name.
 */
package com.obnevio.library.bean

import com.google.gson.annotations.SerializedName

enum class Orientation(val id: Int) {
    NO_FILTER(-1),
    @SerializedName("1")
    HORIZONTAL(1),
    @SerializedName("2")
    VERTICAL(2),
    @SerializedName("3")
    SQUARE(3)
}
