/*
 * Turns a VocabularyPro record into plain text lines for a note body. buildContent picks one of
 * three layouts. When dictionary_type is 1, value is parsed as a list of VocabularyDictionary and
 * rendered through the private append helpers: pronunciations, parts of speech, labels, numbered
 * definitions with examples, derivatives, idioms and inflections. Otherwise, a language of 0
 * parses value as one EnglishDictionary, and any other language parses it as a list of
 * ChineseDictionary. Every helper appends to the single StringBuffer it is passed, in call order;
 * lines end in \r\n, and section headings are wrapped in ```~~~ markers.
 */
package com.obnevio.everscan.note

import android.text.TextUtils
import logging3.Timber as AppLogger
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.TypeReference
import com.obnevio.everscan.bean.DefBean
import com.obnevio.everscan.bean.DrgBean
import com.obnevio.everscan.bean.IdmBean
import com.obnevio.everscan.bean.PronGsBean
import com.obnevio.everscan.bean.VocabularyCardDetail
import com.obnevio.everscan.bean.VocabularyDictionary
import com.obnevio.everscan.bean.VocabularyPro

/**
 * 根据生词本数据源组装笔记内容
 */
fun buildContent(beans: VocabularyPro): String {
    if (beans.dictionary_type == 1) {
        val stringBuffer = StringBuffer()
        // Any exception in this block is caught below. That includes first() on an empty
        // dictionary list. The result then keeps only the text appended before the failure.
        try {
            val dictionarys: List<VocabularyDictionary> =
                    JSON.parseObject(beans.value, object : TypeReference<List<VocabularyDictionary>>() {})
            // 发音
            dictionarys.first().pron_gs?.let { pronounceList ->
                appendPronunciations(pronounceList, stringBuffer)
            }
            // 词性
            appendPartsOfSpeech(dictionarys, stringBuffer)
            // 标签
            beans.labels?.let { labels ->
                appendLabels(labels, stringBuffer)
            }

            // 解释
            stringBuffer.append("\r\n")
            dictionarys.forEach { dictionary ->
                dictionary.entry?.forEach { entry ->
                    // 每个词条内的释义序号
                    var i = 0
                    // A header line is written only when the entry has pos_g. For example, pos_g
                    // "n" with a first shcut whose cn is "苹果" and en is "apple" gives "n. 苹果
                    // apple"; without shcut it is just "n". The heading marker that follows has no
                    // line ending.
                    entry.sn_gs?.forEach { sn_gs ->
                        val posText =
                                entry.pos_g?.let { posG ->
                                    return@let posG + "" + (sn_gs.shcut?.let { shcut ->
                                        return@let shcut.firstOrNull()?.let { ". ${it.cn} ${it.en}" }
                                    } ?: "")
                                }
                        posText?.let { text ->
                            stringBuffer.append("${text}\r\n")
                            stringBuffer.append("```~~~ %s ```~~~".format("释义及例句"))
                        }
                        // Each def is itself a JSON string holding a list of DefBean. Because i is
                        // reset per entry rather than per sense group, numbering runs across that
                        // entry's groups: two definitions in the first group and one in the second
                        // give 1., 2. and 3.
                        sn_gs.sn_g?.forEach {
                            it.def?.let { def ->
                                val defBeans: List<DefBean>? = try {
                                    JSON.parseObject(def, object : TypeReference<List<DefBean>>() {})
                                } catch (e: Exception) {
                                    // 解析失败时直接输出原始释义
                                    if (AppLogger.isLoggable(6, null)) {
                                        AppLogger.log(6, null, null, "defBeans 解析失败")
                                    }
                                    i++
                                    val gramG = it.gram_g
                                    stringBuffer.append(i.toString() + ".")
                                    if (gramG != null) {
                                        stringBuffer.append(gramG)
                                    }
                                    stringBuffer.append("%s\r\n".format(def))
                                    null
                                }
                                // Each DefBean gives a numbered line made of gram_g, when present,
                                // and the English text, followed by the Chinese text on its own
                                // line. For example, with i at 0, no gram_g, en "a fruit" and cn
                                // "水果", the output is "1.a fruit\r\n水果\r\n".
                                defBeans?.forEach { defBean ->
                                    i++
                                    val gramG = it.gram_g
                                    stringBuffer.append(i.toString() + ".")
                                    if (gramG != null) {
                                        stringBuffer.append(gramG)
                                    }
                                    stringBuffer.append("%s\r\n".format(defBean.en))
                                    stringBuffer.append("%s\r\n".format(defBean.cn))
                                }
                            }
                            // Examples are written after the definitions of the same sn_g, each as
                            // a "/例/ " English line followed by its Chinese line.
                            it.x_gs?.forEach { xGsBean ->
                                stringBuffer.append("%s\r\n".format("/例/ ${xGsBean.en}"))
                                stringBuffer.append("%s\r\n".format(xGsBean.cn))
                            }
                        }
                    }
                    // 派生词
                    entry.dr_gs?.let { drBeans ->
                        if (drBeans.isNotEmpty()) {
                            appendDerivatives(drBeans, stringBuffer)
                        }
                    }
                    // 习语
                    entry.idm_gs?.let { idmBeans ->
                        if (idmBeans.isNotEmpty()) {
                            appendIdioms(idmBeans, stringBuffer)
                        }
                    }
                }

            }
            // Each inflection is written on its own line after the heading marker.
            dictionarys.first().infl_g?.let { inflBean ->
                stringBuffer.append("```~~~ %s ```~~~".format("所有变形"))
                inflBean.forEach {
                    stringBuffer.append("%s\r\n".format(it))
                }
            }
        } catch (e: Exception) {
            if (AppLogger.isLoggable(6, null)) {
                AppLogger.log(6, null, null, "!!!!!!createContentFromVocabularyProDictionary e = $e")
            }
        }
        // This return also runs after a caught exception, so callers may receive partial or empty
        // text.
        return stringBuffer.toString()
    } else {
        val stringBuffer = StringBuffer()
        // Unlike the dictionary_type 1 path, the two paths here have no try, so a parse exception
        // reaches the caller. A null parse result appends nothing.
        if (beans.language == 0) {
            val chineseMeansBeans: VocabularyCardDetail.EnglishDictionary? =
                    JSON.parseObject(beans.value, VocabularyCardDetail.EnglishDictionary::class.java)
            chineseMeansBeans?.let {
                // 发音
                it.audio?.forEach { audio ->
                    stringBuffer.append("%s  [%s]  \r\n".format(audio.name, audio.phonics))
                }
                // 解释
                it.def?.forEach { def ->
                    stringBuffer.append("%s%s\r\n".format(def.pos, def.def))
                }
                // 例句
                it.example?.forEach { example ->
                    stringBuffer.append("/例/ ```~~~ %s ```~~~ %s\r\n".format(example.sentence, example.translate))
                }
            }
        } else {
            // The local beans shadows the parameter from here on.
            val beans: List<VocabularyCardDetail.ChineseDictionary>? =
                    JSON.parseArray(beans.value, VocabularyCardDetail.ChineseDictionary::class.java)
            beans?.let {
                it.forEach { item ->
                    stringBuffer.append("  %s  %s\r\n".format(item.category, item.phonogram))
                    item.sentenceList?.forEach { sentence ->
                        stringBuffer.append("%s\r\n".format(sentence.explain))
                        sentence.sentenceList?.forEach { senten ->
                            stringBuffer.append("/例/ ```~~~ %s ```~~~ %s\r\n".format(senten.sentence, senten.translate))
                        }
                    }
                }
            }
        }
        return stringBuffer.toString()
    }
}

// 组装派生词
private fun appendDerivatives(drBeans: List<DrgBean>, stringBuffer: StringBuffer) {
    // All derivatives go on one line, ended by a single \r\n. Each is the first form in dr
    // followed by any British and American phonetics; for example, dr ["happiness"] with br phon
    // "ˈhæpinəs" gives "happiness英[ˈhæpinəs]". Other geo values are skipped, and an empty dr list
    // throws from first(), which buildContent's try catches.
    stringBuffer.append("```~~~ %s ```~~~".format("派生词"))
    if (AppLogger.isLoggable(3, null)) {
        AppLogger.log(3, null, null, "!!!!!! bindDrgItemHolder $drBeans")
    }
    drBeans.forEach { drgBean ->
        stringBuffer.append(drgBean.dr?.first())
        drgBean.pron_gs?.forEach { pronGs ->
            if (pronGs.geo == "br") {
                // 英音
                stringBuffer.append("英[")
                stringBuffer.append(pronGs.phon + "]")
            } else if (pronGs.geo == "n_am") {
                // 美音
                stringBuffer.append("美[")
                stringBuffer.append(pronGs.phon + "]")
            }
        }
    }
    stringBuffer.append("\r\n")
}

// 组装习语
private fun appendIdioms(idmBeans: List<IdmBean>, stringBuffer: StringBuffer) {
    stringBuffer.append("```~~~ %s ```~~~".format("习语组"))
    // The counter is shared by all idioms in one call, so numbering continues from one idiom to
    // the next instead of restarting.
    var i = 0
    idmBeans.forEach { idmBean ->
        if (AppLogger.isLoggable(3, null)) {
            AppLogger.log(3, null, null,
                    "[SCAN_PEN] - !!!!!! bindIdmItemHolder ${idmBean.idm_g?.first()?.idm?.first()}")
        }
        idmBean.idm_g?.forEach { idmG ->
            stringBuffer.append(idmG.idm?.first())
            stringBuffer.append("\r\n")

            idmG.sn_gs?.forEach { sn_g ->
                sn_g.sn_g?.forEach { sngBean ->
                    try {
                        val defBeans = JSON.parseObject(sngBean.def, object : TypeReference<List<DefBean>>() {})
                        defBeans?.forEach { defBean ->
                            i++
                            stringBuffer.append(i.toString() + ".")
                            stringBuffer.append(defBean.en)
                            stringBuffer.append("\r\n")
                            stringBuffer.append(defBean.cn)
                            stringBuffer.append("\r\n")
                        }
                    } catch (e: Exception) {
                        //解析失败
                        if (AppLogger.isLoggable(6, null)) {
                            AppLogger.log(6, null, null, "[SCAN_PEN] - !!!!!defBeans 解析失败")
                        }
                    }

                }
            }
        }
    }
}

private fun appendLabels(labels: String, stringBuffer: StringBuffer) {
    // Empty pieces from leading, trailing or doubled ";" are skipped, and each kept label is
    // followed by two spaces. For example, "cet4;;toefl" gives "```~~~ cet4  toefl   ```~~~". No
    // line ending is added, so the next text continues on the same line.
    val beans = labels.split(";")
    val labelsBuilder = StringBuffer()
    var str: String
    beans.forEach {
        if (!TextUtils.isEmpty(it)) {
            if (AppLogger.isLoggable(3, null)) {
                AppLogger.log(3, null, null, "!!!!!! beans.labels = $it")
            }
            labelsBuilder.append(it)
            labelsBuilder.append("  ")
        }
    }
    str = labelsBuilder.toString()
    stringBuffer.append("```~~~ %s ```~~~".format(str))
}

private fun appendPartsOfSpeech(dictionarys: List<VocabularyDictionary>,
                                stringBuffer: StringBuffer) {
    // 收集所有词性
    val s: MutableList<String> = ArrayList()
    // Parts of speech are gathered from every dictionary in order and written back to back with no
    // separator; duplicates are kept. For example, ["n"] and ["v"] give "nv\r\n".
    dictionarys.forEach { dictionary ->
        dictionary.pos_g?.let {
            s.addAll(it)
        }
    }
    s.forEach { pos_g ->
        if (AppLogger.isLoggable(3, null)) {
            AppLogger.log(3, null, null, "!!!!!! beans.pos_g = $pos_g")
        }
        stringBuffer.append(pos_g)
    }
    stringBuffer.append("\r\n")
}

private fun appendPronunciations(pronounceList: List<PronGsBean>, stringBuffer: StringBuffer) {
    // Only "br" and "n_am" entries are written, labeled 英 and 美, each on its own line. Other geo
    // values produce nothing.
    pronounceList.forEach { pron_gs ->
        when (pron_gs.geo) {
            "br" -> {
                stringBuffer.append("%s  [%s]  \r\n".format("英", pron_gs.phon))
            }
            "n_am" -> {
                stringBuffer.append("%s  [%s]  \r\n".format("美", pron_gs.phon))
            }
        }
    }
}
