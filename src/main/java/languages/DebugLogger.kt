package languages

import com.obnevio.everheadset.translate.LanguageConfig
import com.obnevio.everheadset.translate.TransferLanguageData
import com.obnevio.everheadset.translate.TranslateLanguageData

/**
 * Looks up the earbuds' languages in [LanguageConfig]: a transcription language by its code, a
 * translation pair by its TranslateType value; null when none matches.
 */
object DebugLogger {
    @JvmStatic
    fun findTransferLanguage(language: String?): TransferLanguageData? =
        LanguageConfig.allLanguages.firstOrNull { it.language == language }

    @JvmStatic
    fun findTranslateLanguage(type: Int): TranslateLanguageData? =
        LanguageConfig.translatePairs.firstOrNull { it.translateType.type == type }
}
