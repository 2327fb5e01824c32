/*
 * Holds the ordered formatting rules and the plain-text replacements that ScanVocabularyUtils
 * applies to each vocabulary entry. Each rule is a regex whose matches get wrapped in the rule's
 * start and end markup, and the replacements run afterwards on the assembled HTML.
 */
package com.obnevio.everscan.vocabulary.format

object VocabularyFormatter {

    val replacements = arrayOf(
            Pair("。-<br/>", "。<br/>"),
            Pair("\r\n[@", ""),
            Pair("\r\n[C", ""),
            Pair("\r\n[", ""),
            Pair("\r\n", "<br/>"),
            Pair("\r", ""),
            Pair("\n", ""),
            Pair("<br/><br/>", "<br/>"))

    private val symbolRule = FormatRule(
            "symbol",
            "/.+?/|\\[.+?\\]|〔.+?〕",
            "<span>",
            "</span>")
    /**
     * The lookbehind blocks a match right after a letter, so "v." matches in "love v." but not in
     * "rev.". "adv." is listed before "a." and "ad.", so it matches as a whole.
     */
    private val characteristicRule = FormatRule(
            "characteristic",
            "(?<![a-zA-Z])(n\\.|num\\.|adv\\.|a\\.|ad\\.|adj\\.|v\\.|vi\\.|vt\\.|prep\\.|conj\\.|int\\.|pron\\.|art\\.|abbr\\.)",
            "<br/><span style=\"font-style:italic;color:rgb(169, 169, 169);\">",
            " </span>")
    private val sentenceRule = FormatRule(
            "sentence",
            "\\/\\u4f8b\\/|\\/\\u8fa9\\/|\\/\\u8fa8\\/|\\/\\u77ed\\u8bed\\/|\\/\\u7f29\\/|\\u3010\\u540c\\u4e49\\u8bcd\\u3011|\\u3010\\u53cd\\u4e49\\u8bcd\\u3011|\\u2016|  \\u540d  |  \\u52a8  |  \\u5f62  |  \\u526f  |  \\u91cf  |  \\u4ee3  |  \\u4ecb  |  \\u8fde  |  \\u6570  |  \\u91cf  |  \\u52a9  |  \\u611f  |  \\u62df  |  \\u540d\\u8bcd  |  \\u52a8\\u8bcd  |  \\u5f62\\u5bb9\\u8bcd  |  \\u526f\\u8bcd  |  \\u91cf\\u8bcd |  \\u52a9\\u8bcd",
            "<br/><span style=\"font-size:12px;color:rgb(0, 181, 72);background-color:rgb(204, 242, 225);\">",
            "</span> ")
    /**
     * "1." becomes "<br/>1. ", which starts a numbered sense on a new line.
     */
    private val numRule = FormatRule(
            "num",
            "[\\u2460-\\u2473]|[0-9]\\.|Ⅰ|Ⅱ|Ⅲ|Ⅳ|Ⅴ|Ⅵ|Ⅶ|Ⅷ|Ⅸ|Ⅹ|Ⅺ|Ⅻ|0[0-9]\\)",
            "<br/>",
            " ")
    /**
     * Matches the text between two marker runs. removeSubstrings then strips the markers, so the
     * span holds only the enclosed text.
     */
    private val highlightRule = FormatRule(
            "highlight",
            "```~~~.+?```~~~",
            "<span style=\"font-size:14px;color:rgb(0, 181, 72);\">",
            "</span><br/>")

    fun getRules(): Array<FormatRule> {
        return arrayOf(symbolRule, characteristicRule, sentenceRule, numRule, highlightRule)
    }

    class FormatRule(val tag: String, val regex: String, val start: String, val end: String)
}
