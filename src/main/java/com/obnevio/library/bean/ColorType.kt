/*
 * Color filter ids serialized as their id strings; NO_FILTER uses -1 and has no serialized name.
 */
package com.obnevio.library.bean

import com.google.gson.annotations.SerializedName as SerializedValue

enum class ColorType(
        val id: Int
) {

    NO_FILTER(-1),

    @SerializedValue("2")
    CHROMA(2),

    @SerializedValue("1")
    MONOCHROME(1)
}
