package com.obnevio.everscan.bean

import androidx.annotation.Keep
import java.io.Serializable
import se.a_2

@Keep
class SnGsBean : Serializable {

    /**
     * sn_g and shcut may each be null on their own.
     */
    @a_2("sn-g")
    var sn_g: List<SnGBean>? = null

    @a_2("shcut")
    var shcut: List<DefBean>? = null

}
