/*
 * Holds the fixed language tables for translation: source languages, every recognisable language
 * with its model name and label, and the two supported translation directions. Each entry pairs a
 * display string resource with identifiers, and getLanguageStringRes turns a direction into its
 * display text for TranslateLanguageData.
 */
package com.obnevio.everheadset.translate

import com.obnevio.R

object LanguageConfig {

    @JvmStatic
    val translateModelPairs = arrayListOf(

        Pair(TranslateType.ZH_EN, arrayOf("", "cantonese-mix", "sichuantone-mix")),

        Pair(TranslateType.EN_ZH, arrayOf(""))
    )

    @JvmStatic
    val defaultLanguage = TransferLanguageData(R.string.language_zh_text, "", "chinese")

    private val ceLanguage = TransferLanguageData(R.string.language_ce_text, "", "mix_chinese_english")

    private val enLanguage = TransferLanguageData(R.string.language_en_text, "", "english")

    @JvmStatic
    val sourceLanguages = arrayListOf(defaultLanguage, ceLanguage, enLanguage)

    @JvmStatic
    val allLanguages = arrayListOf(
        defaultLanguage, ceLanguage, enLanguage,

        TransferLanguageData(R.string.language_yy_text, "cantonese-mix", "cantonese"),
        TransferLanguageData(R.string.language_sc_text, "sichuantone-mix", "sichuan")
    )


    @JvmStatic
    val translatePairs = arrayListOf(
        TranslateLanguageData(TranslateType.ZH_EN, "chinese-english"),
        TranslateLanguageData(TranslateType.EN_ZH, "english-chinese")
    )


    @JvmStatic
    fun getLanguageStringRes(translateType: TranslateType): Int {
        // Only ZH_EN and EN_ZH have texts; UNDEFINED and the other ZH_* types fall through to
        // R.string.empty.
        return when (translateType) {
            TranslateType.ZH_EN -> R.string.rec_device_translate_cn2en
            TranslateType.EN_ZH -> R.string.rec_device_translate_en2cn
            else -> R.string.empty
        }
    }
}
