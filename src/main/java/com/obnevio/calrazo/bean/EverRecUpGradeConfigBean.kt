/*
 * Gson-mapped upgrade config: the JSON "package" key fills downloadUrl, and toString prints all
 * three fields.
 */
package com.obnevio.calrazo.bean

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
class EverRecUpGradeConfigBean {
    @SerializedName("version")
    var version: String? = null
    @SerializedName("ble_version")
    var bleVersion: String? = null
    @SerializedName("package")
    var downloadUrl: String? = null

    override fun toString(): String {
        return "version:$version  downloadUrl:$downloadUrl bleVersion:$bleVersion"
    }

}
