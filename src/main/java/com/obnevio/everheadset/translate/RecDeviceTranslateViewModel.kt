/*
 * Holds the translate screen's shared state as UnPeekLiveData: the language code, the translation
 * type and the recognition type, plus a plain transferLanguage string. When a value is null, the
 * getters fall back to "ce" for the language and to UNDEFINED for the type.
 * ensureLanguageMatchesType uses LanguageConfig.translateModelPairs to pull the language back into
 * the set allowed for the current type. Every setter writes its LiveData and then logs the new
 * value at priority 4.
 */
package com.obnevio.everheadset.translate

import androidx.lifecycle.ViewModel
import app.speech.RecognitionType
import com.obnevio.R
import com.obnevio.everheadset.translate.LanguageConfig.translateModelPairs
import com.obnevio.everheadset.translate.unpeek.UnPeekLiveData
import logging3.Timber as Logger

class RecDeviceTranslateViewModel : ViewModel() {

    // 当前选中的语言
    val languageLiveData = UnPeekLiveData("ce")

    var transferLanguage: String = ""

    val isUndefinedType: Boolean
        get() = translateType == TranslateType.UNDEFINED

    fun getCurrentLanguage(): String = languageLiveData.value ?: "ce"

    val translateType: TranslateType
        get() = translateTypeLiveData.value ?: DEFAULT_TRANSLATE_TYPE

    val translateTypeLiveData = UnPeekLiveData(DEFAULT_TRANSLATE_TYPE)

    // Maps the current language code to the string resource of its display name
    fun getLanguageNameResId() = when (getCurrentLanguage()) {
        "cn" -> R.string.language_zh_text
        "en" -> R.string.language_en_text
        "ce" -> R.string.language_ce_text
        "cantonese-mix" -> R.string.language_yy_text
        "sichuantone-mix" -> R.string.language_sc_text
        else -> R.string.empty
    }

    /**
     * Does nothing while the type is UNDEFINED. Example: if the type is T, the only pair for T
     * lists ["en", "cn"] and the language is "ce", it switches to "en"; if the language matches
     * none of T's pairs and T has no pair or more than one, it switches to "ce".
     */
    fun ensureLanguageMatchesType() {
        if (isUndefinedType) return

        val current = getCurrentLanguage()
        val matchTypeAndLang = translateModelPairs.any {
            it.first == translateType && current in it.second
        }
        if (matchTypeAndLang) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "[EVER_BUDS] - current transfer language:$current match translate type:${translateType.name}")
            }
        } else {
            // Falls back to the first language of the single pair for this type, or "ce"
            val langChange = translateModelPairs
                .singleOrNull { it.first == translateType }
                ?.second
                ?.firstOrNull() ?: "ce"

            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "[EVER_BUDS] - current transfer language:$current not match translate type:${translateType.name},change to $langChange")
            }
            updateLanguage(langChange)
        }
    }

    fun updateLanguage(language: String) {
        languageLiveData.value = language
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "[EVER_BUDS] - VoiceDeviceTranslateViewModel setTransferLanguage :$language")
        }
    }

    fun updateTranslateType(translateType: TranslateType) {
        translateTypeLiveData.value = translateType
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "[EVER_BUDS] - VoiceDeviceTranslateViewModel setTranslateType :${this.translateType.name}")
        }
    }

    /** The recognition type in force, shared with the screens that use this view model; null until set. */
    val recognitionTypeLiveData = UnPeekLiveData<RecognitionType>()

    /**
     * Publishes the type to observers of recognitionTypeLiveData, then logs its enum name.
     */
    fun setQuotaRecognitionType(recognitionType: RecognitionType) {
        recognitionTypeLiveData.value = recognitionType
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "[EVER_BUDS] - VoiceDeviceTranslateViewModel setRecognitionType :${recognitionType.name}")
        }
    }

    companion object {
        private val DEFAULT_TRANSLATE_TYPE = TranslateType.UNDEFINED
    }
}
