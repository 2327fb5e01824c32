/*
 * Gson-mapped serializable node with optional def and gram-g strings, a cf string list and nested
 * XGsBean entries from x-gs. Absent keys stay null.
 */
package com.obnevio.everscan.bean

import androidx.annotation.Keep
import java.io.Serializable
import com.google.gson.annotations.SerializedName

@Keep
class SnGBean : Serializable {

    @SerializedName("def")
    var def: String? = null

    @SerializedName("x-gs")
    var x_gs: List<XGsBean>? = null

    @SerializedName("gram-g")
    var gram_g: String? = null

    @SerializedName("cf")
    var cf: List<String>? = null

}
