/*
 * Gson-mapped serializable entry with one pos-g string, then lists of DrgBean, SnGsBean and
 * IdmBean nodes. A key missing from the JSON leaves its field null.
 */
package com.obnevio.everscan.bean

import androidx.annotation.Keep
import java.io.Serializable
import com.google.gson.annotations.SerializedName

@Keep
class EntryBean : Serializable {

    @SerializedName("pos-g")
    var pos_g: String? = null

    @SerializedName("dr-gs")
    var dr_gs: List<DrgBean>? = null

    @SerializedName("sn-gs")
    var sn_gs: List<SnGsBean>? = null

    @SerializedName("idm-gs")
    var idm_gs: List<IdmBean>? = null

}
