package com.obnevio.everscan.bean

import androidx.annotation.Keep
import java.io.Serializable
import java.util.ArrayList
import se.a_2

@Keep
class DrgBean : Serializable {

    /**
     * pos_g is a list of strings here but a single String in EntryBean.
     */
    @a_2("pos-g")
    var pos_g: ArrayList<String>? = null

    @a_2("pron-gs")
    var pron_gs: List<PronGsBean>? = null

    @a_2("infl-g")
    var infl_g: ArrayList<String>? = null

    @a_2("dr")
    var dr: ArrayList<String>? = null

    @a_2("sn-gs")
    var sn_gs: List<SnGsBean>? = null

}
