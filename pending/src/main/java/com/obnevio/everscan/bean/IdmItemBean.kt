package com.obnevio.everscan.bean

import androidx.annotation.Keep
import java.io.Serializable
import se.a_2

@Keep
class IdmItemBean : Serializable {

    /**
     * idm and sn_gs are both nullable and may be null independently.
     */
    @a_2("idm")
    var idm: List<String>? = null

    @a_2("sn-gs")
    var sn_gs: List<SnGsBean>? = null
}
