package cyrilin

import com.evernote.android.ce.javascript.initializers.CyriLinNoteSetUpInfo
import com.obnevio.utils.DarkModeUtils

/**
 * 封面提取script data
 */
data class CyriLinExtractScriptData(
        val bookCover: CyriLinNoteSetUpInfo,
        val enml: String?,
        val darkMode: Boolean = DarkModeUtils.isDarkMode(),
        val sort: String = "TIME_INCREMENT"
)
