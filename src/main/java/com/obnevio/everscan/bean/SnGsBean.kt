/*
 * Gson-mapped serializable group in which sn-g holds SnGBean nodes and shcut holds DefBean cn/en
 * pairs.
 */
package com.obnevio.everscan.bean

import androidx.annotation.Keep
import java.io.Serializable
import com.google.gson.annotations.SerializedName

@Keep
class SnGsBean : Serializable {

    @SerializedName("sn-g")
    var sn_g: List<SnGBean>? = null

    @SerializedName("shcut")
    var shcut: List<DefBean>? = null

}
