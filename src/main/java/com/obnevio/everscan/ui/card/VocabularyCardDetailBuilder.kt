/*
 * Turns a VocabularyPro, whose value holds a JSON array of dictionary entries, into a flat list of
 * typed VocabularyCardDictionaryDetail rows, and separately keeps one VocabularyPro per key.
 * buildDetailItems parses the JSON and adds a header row first. It then walks entries, sense
 * groups and senses in order, appending word-nature, numbered definition, example, derivative and
 * idiom rows through the private add helpers. Each helper appends to the one list passed down to
 * it. An inflection row taken from the first dictionary closes the list, and any exception ends
 * the walk, is logged and leaves the rows built so far.
 */
package com.obnevio.everscan.ui.card

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.TypeReference
import com.obnevio.everscan.bean.DefBean
import com.obnevio.everscan.bean.DrgBean
import com.obnevio.everscan.bean.IdmBean
import com.obnevio.everscan.bean.VocabularyCardDictionaryDetail
import com.obnevio.everscan.bean.VocabularyDictionary
import com.obnevio.everscan.bean.VocabularyPro
import kotlin.comparisons.compareValues
import logging3.Timber as Logger

/**
 * The value must parse to a non-empty list. An empty array makes first() throw inside
 * addHeaderItem before the header is added, so the caught exception yields an empty result.
 */
fun buildDetailItems(vocabularyPro: VocabularyPro, size: Int): ArrayList<VocabularyCardDictionaryDetail> {
    val list = arrayListOf<VocabularyCardDictionaryDetail>()
    try {
        val vocabularyDictionaryList = JSON.parseObject<List<VocabularyDictionary>>(vocabularyPro.value, object : TypeReference<List<VocabularyDictionary>>() {})
        addHeaderItem(vocabularyPro, vocabularyDictionaryList, size, list)
        // Numbering of definitions restarts for every entry
        var lastSnGNumber = 0
        for (vocabularyDictionary in vocabularyDictionaryList) {
            var defBeans: List<DefBean>? = null
            val entryBeans = vocabularyDictionary.entry
            entryBeans?.let {
                it.forEach { entryBean ->
                    val snGsBeans = entryBean.sn_gs
                    snGsBeans?.let {
                        lastSnGNumber = 0
                        // The counter is shared by all sense groups of one entry: a group ending
                        // at 2 is followed by a group starting at 3.
                        it.forEach { sn_gs ->
                            val snGBeans = sn_gs.sn_g
                            // One word-nature row is added per sense group, ahead of its senses,
                            // and only when the entry has pos_g; a missing or empty shcut passes
                            // null.
                            entryBean.pos_g?.let { addWordNatureItem(it, sn_gs.shcut?.firstOrNull(), list)}
                            snGBeans?.let {
                                it.forEach { snGBean ->
                                    snGBean.def?.let {
                                        // Clearing here matters: if this sense's parse fails, a
                                        // list left over from an earlier sense would otherwise be
                                        // appended again under new numbers.
                                        defBeans = null
                                        try {
                                            defBeans = JSON.parseObject<List<DefBean>>(it, object : TypeReference<List<DefBean>>() {})
                                        } catch (e: Exception) {
                                            if (Logger.isLoggable(6, null)) {
                                                Logger.log(6, null, null, "defBeans 解析失败")
                                            }
                                            // When def is not a JSON array, the raw text becomes
                                            // one DEF_STRING row that still takes the next number.
                                            addDefStringItem(++lastSnGNumber, it, snGBean.gram_g, list)
                                        }
                                        defBeans?.let {
                                            it.forEach {
                                                // Each parsed DefBean takes its own number: with the
                                                // counter at 3, a sense holding two definitions
                                                // yields 4 and 5.
                                                lastSnGNumber++
                                                addNumberedDefItem(lastSnGNumber, it, snGBean.gram_g, list)
                                            }
                                        }
                                    }
                                    // Example rows follow the sense's definitions, one unnumbered
                                    // XGS row per element.
                                    snGBean.x_gs?.let {
                                        it.forEach{
                                            val itemXgs = VocabularyCardDictionaryDetail()
                                            itemXgs.type = VocabularyCardDictionaryDetail.ItemType.XGS
                                            itemXgs.xgs = it
                                            list.add(itemXgs)
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Empty lists are skipped; otherwise all derivatives of the entry go into a
                    // single DRG row, and idioms below likewise into one IDM row.
                    if (entryBean.dr_gs != null && entryBean.dr_gs!!.isNotEmpty()) {
                        entryBean.dr_gs?.let { addDrgItems(it, list) }
                    }

                    if (entryBean.idm_gs != null && entryBean.idm_gs!!.isNotEmpty()) {
                        entryBean.idm_gs?.let { addIdmItems(it, list) }
                    }
                }
            }
        }
        // Only the first dictionary's inflections are shown; infl_g of later dictionaries is
        // ignored.
        val infl_g = vocabularyDictionaryList.first().infl_g
        infl_g?.let {
            val itemInfl = VocabularyCardDictionaryDetail()
            itemInfl.type = VocabularyCardDictionaryDetail.ItemType.INFL
            itemInfl.infl_g = it
            list.add(itemInfl)
        }
    } catch (e: Exception) {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "[SCAN_PEN] - VocabularyCardDetailAdapter e = $e")
        }
    }
    return list
}

/**
 * Word natures are collected from every dictionary's pos_g in order, duplicates kept, while
 * phonetics come only from the first dictionary.
 */
private fun addHeaderItem(vocabularyPro: VocabularyPro, vocabularyDictionaryList: List<VocabularyDictionary>, size: Int, list: ArrayList<VocabularyCardDictionaryDetail>) {
    val itemHeader = VocabularyCardDictionaryDetail()
    itemHeader.type = VocabularyCardDictionaryDetail.ItemType.HEADER
    val headBean = VocabularyCardDictionaryDetail.Header()
    headBean.title = vocabularyPro.key
    headBean.dictionarySize = size
    headBean.british = vocabularyPro.british
    headBean.american = vocabularyPro.american
    val wordNature = ArrayList<String>()
    for (vocabularyDictionary in vocabularyDictionaryList) {
        (vocabularyDictionary.pos_g as ArrayList<String>?)?.let { wordNature.addAll(it) }
    }
    headBean.wordNature = wordNature
    headBean.labelsNature = vocabularyPro.labels

    val pronGs = vocabularyDictionaryList.first().pron_gs
    if (pronGs != null) {
        // Only geo values "br" and "n_am" are used; if several share a geo, the last one wins.
        // Phon "x" becomes the label followed by " [x] ".
        for (pron_g in pronGs) {
            if ("br" == pron_g.geo) {
                headBean.britishPhonetic = StringBuilder().append("英").append(" [").append(pron_g.phon).append("] ").toString()
            } else if ("n_am" == pron_g.geo) {
                headBean.americanPhonetic = StringBuilder().append("美").append(" [").append(pron_g.phon).append("] ").toString()
            }
        }
    }
    itemHeader.header = headBean
    list.add(itemHeader)
}

private fun addDefStringItem(snGNumber: Int, def: String, gram_g: String?, list: ArrayList<VocabularyCardDictionaryDetail>) {
    val itemDefString = VocabularyCardDictionaryDetail()
    itemDefString.type = VocabularyCardDictionaryDetail.ItemType.DEF_STRING
    // Result has the form "3. gram text"; a null gram_g leaves two spaces, as in "3.  text".
    itemDefString.defString = StringBuilder().append(snGNumber).append(". ").append(gram_g ?: "").append(" ").append(def).toString()
    list.add(itemDefString)
}

private fun addNumberedDefItem(snGNumber: Int, defBean: DefBean, gram_g: String?, list: ArrayList<VocabularyCardDictionaryDetail>) {
    val itemDef = VocabularyCardDictionaryDetail()
    itemDef.type = VocabularyCardDictionaryDetail.ItemType.DEF
    val def = VocabularyCardDictionaryDetail.Def()
    // Only the English line carries the number and grammar prefix; cn is stored unchanged.
    def.en = StringBuilder().append(snGNumber).append(". ").append(gram_g ?: "").append(" ").append(defBean.en).toString()
    def.cn = defBean.cn
    itemDef.def = def
    list.add(itemDef)
}

/**
 * Each derivative is logged, then the whole list is stored in one row rather than one row per
 * item.
 */
private fun addDrgItems(dr_gs: List<DrgBean>, list: ArrayList<VocabularyCardDictionaryDetail>) {
    val itemDrg = VocabularyCardDictionaryDetail()
    itemDrg.type = VocabularyCardDictionaryDetail.ItemType.DRG
    dr_gs.forEach {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "[SCAN_PEN] - !!!!!!!addItemDrg $it")
        }
    }
    itemDrg.drgBeans = dr_gs
    list.add(itemDrg)
}

private fun addIdmItems(idm_gs: List<IdmBean>, list: ArrayList<VocabularyCardDictionaryDetail>) {
    val itemIdm = VocabularyCardDictionaryDetail()
    itemIdm.type = VocabularyCardDictionaryDetail.ItemType.IDM
    idm_gs.forEach {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "[SCAN_PEN] - !!!!!!!addItemIdm $it")
        }
    }
    itemIdm.idms = idm_gs
    list.add(itemIdm)
}

private fun addWordNatureItem(posG: String, defBean: DefBean?, list: ArrayList<VocabularyCardDictionaryDetail>) {
    val wordNatureItem = VocabularyCardDictionaryDetail()
    wordNatureItem.type = VocabularyCardDictionaryDetail.ItemType.WORD_NATURE
    val wordNatureBean = VocabularyCardDictionaryDetail.WordNature()
    val wordNature = StringBuffer()
    wordNature.append(posG)
    if (defBean != null) {
        // posG and cn are joined with no separator between them, and only cn and en are split by a
        // space.
        wordNature.append(defBean.cn).append(" ").append(defBean.en)
    }
    wordNatureBean.posg = wordNature.toString()
    wordNatureBean.example = "释义及例句"
    wordNatureItem.wordNature = wordNatureBean
    list.add(wordNatureItem)
}

// Keeps one entry per key: the one with the highest dictionary_type
fun distinctByDictionary(list: List<VocabularyPro>): List<VocabularyPro> {
    list.forEach {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "[SCAN_PEN] - !!!!! distinctByDictionary list = ${it.key},,,,,${it.dictionary_type}")
        }
    }
    val tempList = mutableListOf<VocabularyPro>()

    // groupBy keeps keys in order of first appearance, so the result follows the input order of
    // keys.
    list.groupBy {
        it.key
    }.forEach { (key, list) ->
        tempList.add(list.sortedWith { o1, o2 ->
            compareValues(o2.dictionary_type, o1.dictionary_type)
        }.first())
    }

    tempList.forEach {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "[SCAN_PEN] - !!!!! distinctByDictionary tempList = ${it.key},,,,,${it.dictionary_type}")
        }
    }
    if (Logger.isLoggable(3, null)) {
        // Comparing the two sizes shows how many duplicates by key were dropped.
        Logger.log(3, null, null, "[SCAN_PEN] - !!!!! tempList.size = ${tempList.size}.......list.size = ${list.size}")
    }
    return tempList
}
