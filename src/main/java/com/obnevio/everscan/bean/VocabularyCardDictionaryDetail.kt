/*
 * Describes one item of a dictionary detail view, where type chooses which of the nullable payload
 * fields is filled: a header, word nature, Def, plain definition string, XGsBean, the infl_g
 * string list, or IdmBean or DrgBean lists.
 */
package com.obnevio.everscan.bean

import androidx.annotation.Keep

@Keep
class VocabularyCardDictionaryDetail {
    @Keep
    enum class ItemType {
        HEADER,
        WORD_NATURE,
        DEF,
        DEF_STRING,
        XGS,
        INFL,
        IDM,
        DRG,
        NONE
    }

    /**
     * Starts as NONE, so an item has no kind until type is assigned.
     */
    var type: ItemType = ItemType.NONE
    var header: Header? = null
    var wordNature: WordNature? = null
    var def: Def? = null
    var defString: String? = null
    var xgs: XGsBean? = null
    /**
     * Same name and element type as the infl_g list in VocabularyDictionary, so that list can be
     * copied across directly.
     */
    var infl_g: ArrayList<String>? = null
    var idms: List<IdmBean>? = null
    var drgBeans: List<DrgBean>? = null

    /**
     * Header gathers the title, dictionary count, labels, word nature list and both phonetics with
     * their flags.
     */
    @Keep
    class Header {
        var title: String? = null
        var dictionarySize: Int = 0
        var labelsNature: String? = null
        var wordNature: ArrayList<String>? = null
        var britishPhonetic: String? = null
        var americanPhonetic: String? = null
        var british: Boolean = false
        var american: Boolean = false
    }

    @Keep
    class WordNature {
        var posg: String? = null
        var example: String? = null
    }

    @Keep
    class Def {
        var en: String? = null
        var cn: String? = null
    }
}
