package pinyin

import net.sourceforge.pinyin4j.PinyinHelper
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType

/**
 * Spells Chinese text in pinyin, so that Chinese words sort by letter.
 */
object LetterResolver {

    /**
     * Each Chinese character becomes its toneless lower-case pinyin, the syllables joined by
     * [separator]; other characters stay as they are.
     */
    @JvmStatic
    fun resolve(text: String?, separator: String): String {
        val format = HanyuPinyinOutputFormat()
        format.caseType = HanyuPinyinCaseType.LOWERCASE
        format.toneType = HanyuPinyinToneType.WITHOUT_TONE
        format.vCharType = HanyuPinyinVCharType.WITH_V
        return PinyinHelper.toHanYuPinyinString(text, format, separator, true)
    }
}
