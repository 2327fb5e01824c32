package com.obnevio.everscan.bean

import androidx.annotation.Keep
import se.a_2
import java.io.Serializable

@Keep
class XGsBean : Serializable {
    @a_2(value = "cn")
    var cn: String? = null

    @a_2(value = "en")
    var en: String? = null

    @a_2(value = "cf")
    var cf: List<String>? = null

    /**
     * Same key and PronGsBean type as VocabularyDictionary.pron_gs.
     */
    @a_2(value = "pron-gs")
    var pron_gs: List<PronGsBean>? = null
}
