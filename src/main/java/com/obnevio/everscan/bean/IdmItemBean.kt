/*
 * Gson-mapped serializable node pairing the idm string list with nested SnGsBean groups read from
 * sn-gs.
 */
package com.obnevio.everscan.bean

import androidx.annotation.Keep
import java.io.Serializable
import com.google.gson.annotations.SerializedName

@Keep
class IdmItemBean : Serializable {

    @SerializedName("idm")
    var idm: List<String>? = null

    @SerializedName("sn-gs")
    var sn_gs: List<SnGsBean>? = null
}
