package com.obnevio.everscan.bean

import androidx.annotation.Keep
import java.io.Serializable
import se.a_2

@Keep
class EntryBean : Serializable {

    /**
     * Here pos_g holds one String, unlike the list form in DrgBean.
     */
    @a_2("pos-g")
    var pos_g: String? = null

    @a_2("dr-gs")
    var dr_gs: List<DrgBean>? = null

    @a_2("sn-gs")
    var sn_gs: List<SnGsBean>? = null

    @a_2("idm-gs")
    var idm_gs: List<IdmBean>? = null

}
