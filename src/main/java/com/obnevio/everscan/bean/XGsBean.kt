/*
 * Gson model holding cn and en strings, a cf string list and a PronGsBean list, each read from the
 * JSON key of its name, with pron-gs mapped to pron_gs.
 */
package com.obnevio.everscan.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Keep
class XGsBean : Serializable {
    @SerializedName(value = "cn")
    var cn: String? = null

    @SerializedName(value = "en")
    var en: String? = null

    @SerializedName(value = "cf")
    var cf: List<String>? = null

    @SerializedName(value = "pron-gs")
    var pron_gs: List<PronGsBean>? = null
}
