package com.obnevio.everscan.bean

import androidx.annotation.Keep
import java.io.Serializable
import se.a_2

@Keep
class SnGBean : Serializable {

    /**
     * Every field is nullable; def and gram_g are single strings, x_gs and cf are lists.
     */
    @a_2("def")
    var def: String? = null

    @a_2("x-gs")
    var x_gs: List<XGsBean>? = null

    @a_2("gram-g")
    var gram_g: String? = null

    @a_2("cf")
    var cf: List<String>? = null

}
