package com.obnevio.everscan.bean

import androidx.annotation.Keep
import java.io.Serializable
import se.a_2

@Keep
class DefBean : Serializable {

    /**
     * Both fields are nullable, so readers of cn or en must handle null.
     */
    @a_2("cn")
    var cn: String? = null

    @a_2("en")
    var en: String? = null

}
