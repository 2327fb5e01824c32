/*
 * Gson-mapped serializable wrapper around the JSON idm-g list of IdmItemBean nodes.
 */
package com.obnevio.everscan.bean

import androidx.annotation.Keep
import java.io.Serializable
import com.google.gson.annotations.SerializedName

@Keep
class IdmBean : Serializable {

    @SerializedName("idm-g")
    var idm_g: List<IdmItemBean>? = null
}
