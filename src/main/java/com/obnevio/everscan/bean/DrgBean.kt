/*
 * Gson-mapped serializable node holding pos-g, infl-g and dr as string lists, plus nested
 * PronGsBean and SnGsBean lists. Any key missing from the JSON leaves its field null.
 */
package com.obnevio.everscan.bean

import androidx.annotation.Keep
import java.io.Serializable
import java.util.ArrayList
import com.google.gson.annotations.SerializedName

@Keep
class DrgBean : Serializable {

    @SerializedName("pos-g")
    var pos_g: ArrayList<String>? = null

    @SerializedName("pron-gs")
    var pron_gs: List<PronGsBean>? = null

    @SerializedName("infl-g")
    var infl_g: ArrayList<String>? = null

    @SerializedName("dr")
    var dr: ArrayList<String>? = null

    @SerializedName("sn-gs")
    var sn_gs: List<SnGsBean>? = null

}
