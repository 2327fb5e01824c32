/*
 * Rewrites a text by wrapping each match of a formatting rule's regex in the rule's start and end
 * markers, keeping the text between matches as it is. Each call replaces the shared StringBuffer
 * reference with a fresh buffer and fills it through appendReplacement and appendTail. The caller
 * reads the result from resultSb.element after invoke returns.
 */
package com.obnevio.everscan.material

import com.obnevio.everscan.vocabulary.format.VocabularyFormatter.FormatRule
import java.util.regex.Matcher
import java.util.regex.Pattern
import kotlin.jvm.internal.Ref

internal class RegexReplaceLambda(
    private val utils: ScanVocabularyUtils,
    private val resultSb: Ref.ObjectRef<StringBuffer>
) : (String, FormatRule) -> Unit {

    override fun invoke(content: String, regexRule: FormatRule) {
        // A fresh buffer per call means output from earlier calls is not carried into this one.
        resultSb.element = StringBuffer()
        val pattern = Pattern.compile(regexRule.regex)
        val matcher = pattern.matcher(content)
        while (matcher.find()) {
            var group = matcher.group()
            utils.logDebug("group=$group")
            // Every tag except highlight passes the match through removeSubstrings with a space;
            // sentence matches are also passed through it with a slash.
            if (regexRule.tag != "highlight") {
                group = with(utils) { group.removeSubstrings(" ") }
            }
            if (regexRule.tag == "sentence") {
                group = with(utils) { group.removeSubstrings("/") }
            }
            // Symbols containing Chinese characters are kept without tags
            if (regexRule.tag == "symbol" && group.isNotEmpty() && Pattern.matches(".+?[\u4e00-\u9fa5].+?", group)) {
                // quoteReplacement makes $ and backslash in the match literal; the start and end
                // markers are not quoted, so appendReplacement reads them as replacement syntax.
                matcher.appendReplacement(resultSb.element!!, Matcher.quoteReplacement(group))
            } else if (regexRule.tag == "highlight") {
                group = with(utils) { group.removeSubstrings("```~~~") }
                matcher.appendReplacement(
                    resultSb.element!!,
                    regexRule.start + Matcher.quoteReplacement(group) + regexRule.end
                )
            } else {
                matcher.appendReplacement(
                    resultSb.element!!,
                    regexRule.start + Matcher.quoteReplacement(group) + regexRule.end
                )
            }
            utils.logDebug("resultSb=${resultSb.element!!}")
        }
        // appendTail adds the text after the last match, or the whole content when nothing
        // matched.
        matcher.appendTail(resultSb.element!!)
        utils.logDebug("resultSb.toString() ${resultSb.element!!}")
    }
}
