/*
 * Asset format filter values; NO_FILTER has no @SerializedName, so Gson uses its constant name
 * instead.
 */
package com.obnevio.library.bean

import com.google.gson.annotations.SerializedName as SerializedValue

enum class AssetFormat(
        val format: String
) {

    NO_FILTER(""),

    @SerializedValue("jpg")
    JPG("jpg"),

    @SerializedValue("eps")
    EPS("eps")
}
