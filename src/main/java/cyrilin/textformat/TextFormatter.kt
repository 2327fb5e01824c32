/*
 * Holds formatting data for dictionary text rather than code that applies it: an ordered list of
 * literal string replacements and five regex rules, each carrying HTML markup to place before and
 * after a match. In the replacements, "\r\n[@" must come before "\r\n[", because the shorter
 * pattern would otherwise consume the same text and leave "@" behind. The final pair collapses
 * each doubled <br/> that the earlier "\r\n" step can produce. The rules' prefixes insert <br/>
 * and styled <span> tags, so the output is meant for HTML display.
 */
package cyrilin.textformat

import kotlin.Pair as Pair2

/**
 * 文本（主要是中文词典）格式化。
 */
object TextFormatter {
    /**
     * 第一个对象是需要被替换的文字，第二个是替换后的文字。
     * 该方法的顺序依赖性质，后面的替换可能会依赖于前面的替换的结果。
     */
    val replacements: Array<Pair2<String, String>> = arrayOf(
        Pair2("。-<br/>", "。<br/>"),
        Pair2("\r\n[@", ""),
        Pair2("\r\n[C", ""),
        Pair2("\r\n[", ""),
        Pair2("\r\n", "<br/>"),
        Pair2("\r", ""),
        Pair2("\n", ""),
        Pair2("<br/><br/>", "<br/>")
    )

    /**
     * 格式化规则，对应一个正则匹配模式。
     * @param name 规则名称。
     * @param pattern 正则表达式匹配模式。
     * @param prefix 匹配后的前缀。
     * @param suffix 匹配后的后缀。
     */
    class FormatRule constructor(
        val name: String,
        val pattern: String,
        val prefix: String,
        val suffix: String
    )

    /**
     * “/内容/”等格式的内容
     */
    private val SYMBOL_RULE = FormatRule(
        "symbol",
        "/.+?/|\\[.+?\\]|〔.+?〕",
        "<span>",
        "</span>"
    )

    /**
     * 英文中的词性部分，比如“n. num. adj. `abbr.`”
     */
    private val CHARACTERISTIC_RULE = FormatRule(
        "characteristic",
        "(?<![a-zA-Z])(n\\.|num\\.|adv\\.|a\\.|ad\\.|adj\\.|v\\.|vi\\.|vt\\.|prep\\.|conj\\.|int\\.|pron\\.|art\\.|abbr\\.)",
        "<br/><span style=\"font-style:italic;color:rgb(169, 169, 169);\">",
        " </span>"
    )

    /**
     * 固定格式的一些短语，比如“【同义词】”
     */
    private val SENTENCE_RULE = FormatRule(
        "sentence",
        "\\/\\u4f8b\\/|\\/\\u8fa9\\/|\\/\\u8fa8\\/|\\/\\u77ed\\u8bed\\/|\\/\\u7f29\\/|\\u3010\\u540c\\u4e49\\u8bcd\\u3011|\\u3010\\u53cd\\u4e49\\u8bcd\\u3011|\\u2016|  \\u540d  |  \\u52a8  |  \\u5f62  |  \\u526f  |  \\u91cf  |  \\u4ee3  |  \\u4ecb  |  \\u8fde  |  \\u6570  |  \\u91cf  |  \\u52a9  |  \\u611f  |  \\u62df  |  \\u540d\\u8bcd  |  \\u52a8\\u8bcd  |  \\u5f62\\u5bb9\\u8bcd  |  \\u526f\\u8bcd  |  \\u91cf\\u8bcd |  \\u52a9\\u8bcd",
        "<br/><span style=\"font-size:12px;color:rgb(0, 181, 72);background-color:rgb(204, 242, 225);\">",
        "</span> "
    )

    /**
     * 列表数字序号
     */
    private val NUM_RULE = FormatRule(
        "num",
        "[\\u2460-\\u2473]|[0-9]\\.|Ⅰ|Ⅱ|Ⅲ|Ⅳ|Ⅴ|Ⅵ|Ⅶ|Ⅷ|Ⅸ|Ⅹ|Ⅺ|Ⅻ|0[0-9]\\)",
        "<br/>",
        " "
    )

    /**
     * 高亮
     */
    private val HIGHLIGHT_RULE = FormatRule(
        "highlight",
        "```~~~.+?```~~~",
        "<span style=\"font-size:14px;color:rgb(0, 181, 72);\">",
        "</span><br/>"
    )

    /**
     * A getter, so every access builds a new array in the order symbol, characteristic, sentence,
     * num, highlight. A caller that edits the returned array changes neither this object nor later
     * results.
     */
    val rules: Array<FormatRule>
        get() = arrayOf(SYMBOL_RULE, CHARACTERISTIC_RULE, SENTENCE_RULE, NUM_RULE, HIGHLIGHT_RULE)
}
