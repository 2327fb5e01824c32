/*
 * Gson maps JSON "version" and "package" into version and downloadUrl, and @Keep protects these
 * names from code shrinking.
 */
package com.obnevio.everheadset.update

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as SerializedKey

@Keep
class EverBudsUpGradeConfigBean {
    @SerializedKey("version")
    var version: String? = null

    @SerializedKey("package")
    var downloadUrl: String? = null

    override fun toString(): String {
        return "version:" + version + "  downloadUrl:" + downloadUrl
    }

}
