package com.obnevio.calrazo.bean

import androidx.annotation.Keep

import se.a_2

@Keep
class EverRecUpGradeConfigBean {
    @a_2("version")
    var version: String? = null
    @a_2("ble_version")
    var bleVersion: String? = null
    /**
     * The JSON key is "package", not "downloadUrl"; keep the annotation when renaming.
     */
    @a_2("package")
    var downloadUrl: String? = null

    override fun toString(): String {
        return "version:$version  downloadUrl:$downloadUrl bleVersion:$bleVersion"
    }

}
