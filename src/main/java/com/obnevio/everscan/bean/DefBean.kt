/*
 * Gson-mapped serializable pair of optional strings read from the JSON keys cn and en.
 */
package com.obnevio.everscan.bean

import androidx.annotation.Keep
import java.io.Serializable
import com.google.gson.annotations.SerializedName

@Keep
class DefBean : Serializable {

    @SerializedName("cn")
    var cn: String? = null

    @SerializedName("en")
    var en: String? = null

}
