package com.obnevio.everscan.bean

import androidx.annotation.Keep
import java.io.Serializable
import se.a_2

@Keep
class IdmBean : Serializable {

    /**
     * idm_g is nullable, so an absent group gives null rather than an empty list.
     */
    @a_2("idm-g")
    var idm_g: List<IdmItemBean>? = null
}
