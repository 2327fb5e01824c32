/*
 * Gson model of one dictionary entry's JSON; each @SerializedName maps a hyphenated JSON key to an
 * underscore property, since hyphens are not allowed in Kotlin identifiers.
 */
package com.obnevio.everscan.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Keep
open class VocabularyDictionary : Serializable {
    @SerializedName(value = "pos-g")
    var pos_g: ArrayList<String>? = null

    @SerializedName(value = "infl-g")
    var infl_g: ArrayList<String>? = null

    @SerializedName(value = "gram-g")
    var gram_g: String? = null

    @SerializedName(value = "pron-gs")
    var pron_gs: List<PronGsBean>? = null

    @SerializedName(value = "entry")
    var entry: List<EntryBean>? = null
}
