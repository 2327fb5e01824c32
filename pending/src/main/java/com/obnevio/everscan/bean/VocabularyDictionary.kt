package com.obnevio.everscan.bean

import androidx.annotation.Keep
import se.a_2
import java.io.Serializable

@Keep
open class VocabularyDictionary : Serializable {
    /**
     * Hyphenated keys are not valid Kotlin names; the annotation keeps them, the property uses
     * underscores.
     */
    @a_2(value = "pos-g")
    var pos_g: ArrayList<String>? = null

    @a_2(value = "infl-g")
    var infl_g: ArrayList<String>? = null

    @a_2(value = "gram-g")
    var gram_g: String? = null

    @a_2(value = "pron-gs")
    var pron_gs: List<PronGsBean>? = null

    @a_2(value = "entry")
    var entry: List<EntryBean>? = null
}
