/*
 * Builds the HTML body of a vocabulary note from parallel JSON arrays of titles and entry texts,
 * then hands it to a note save. Each entry is escaped and passed through VocabularyFormatter's
 * rules in order, with each rule reading the previous rule's output, and is then cleaned with the
 * plain string replacements. The body, the listener and the ids go into a VocabularyNoteDraft,
 * which NoteCreator saves into a notebook with a fixed name under the default account.
 */
package com.obnevio.everscan.material

import com.evernote.Evernote
import com.evernote.note.composer.draft.NoteCreator
import com.evernote.util.AccountUtils
import com.obnevio.everscan.vocabulary.format.VocabularyFormatter
import logging3.Timber as Logger
import org.json.JSONArray

class ScanVocabularyUtils {

    fun saveVocabularyNote(titleJson: String, dataJson: String, callback: ScanSaveListener, isSave: Boolean, ids: String) {
        logDebug("titleJson=$titleJson and dataJson=$dataJson")
        val sb = StringBuilder().append("<div style=\"font-size:14px;\"/>")
        val dataArray = JSONArray(dataJson)
        val titleArray = JSONArray(titleJson)
        logDebug(sb.toString())
        // Every title after the first is preceded by a break, rule and break, even when it has no
        // data. So three titles with one data item give one entry and two separators.
        for (index in 0 until titleArray.length()) {
            if (index > 0) {
                sb.append("<br/><hr><br/>")
            }
            // Escaping happens before formatting, so markup added by the rules stays live and the
            // regexes see entities such as "&lt;".
            val title = titleArray.get(index).toString().escapeMarkup()
            if (dataArray.length() > index) {
                val htmlString = dataArray.get(index).toString().escapeMarkup()
                var buffer = StringBuffer()
                // Wraps every match of the rule's regex in the rule's start and end markup
                val applyRule = { source: String, rule: VocabularyFormatter.FormatRule ->
                    buffer = StringBuffer(Regex(rule.regex).replace(source) { match ->
                        rule.start + match.value.removeSubstrings("```~~~") + rule.end
                    })
                }
                // buffer is empty only before the first rule, so that rule reads the escaped entry
                // and each later rule reads the previous result. Reordering getRules changes which
                // markup the later regexes can see.
                VocabularyFormatter.getRules().forEach { rule ->
                    val replaceFromString = if (buffer.isEmpty()) htmlString else {
                        buffer.toString()
                    }
                    applyRule(replaceFromString, rule)
                }
                var resultString = StringBuffer()
                        .append("<span style=\"font-weight:bold;font-size:18px;color:rgb(0, 181, 72);\">")
                        .append(title).append("</span><br/>")
                        .append(buffer).toString()

                // Pairs run in array order, so the longer line-break prefixes are removed before a
                // bare \r\n becomes <br/>. The last pair makes a single pass, so three breaks in a
                // row become two.
                VocabularyFormatter.replacements.forEach { pair ->
                    if (resultString.contains(pair.first)) {
                        resultString = resultString.replace(pair.first, pair.second)
                    }
                }
                sb.append(resultString)
            }
        }
        sb.append("<br/>")

        // If the fixed notebook name is free, the guid comes from validateNotebookName; otherwise
        // the guid of the existing notebook is looked up by that name.
        val context = Evernote.getAppContext()
        val notebooks = AccountUtils.defaultAccount().notebooks()
        val guid = if (!notebooks.isNotebookNameTaken("「扫译笔」生词本")) {
            notebooks.validateNotebookName("「扫译笔」生词本", false).guid
        } else {
            notebooks.getNotebookGuidByName("「扫译笔」生词本", false)
        }
        val draft = VocabularyNoteDraft(this, sb.toString(), callback, ids)
        val df = NoteCreator(context, guid, false, true, draft, AccountUtils.defaultAccount())
        df.saveDone()
    }

    /**
     * Ampersands are replaced first so that the entities made by the later replacements are not
     * escaped again: "a<b" gives "a&lt;b", not "a&amp;lt;b".
     */
    private fun String.escapeMarkup(): String {
        return this.replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
    }

    /**
     * Repeats until no occurrence is left, because removing one can join its neighbours into a new
     * one: "``````~~~~~~" becomes "```~~~" and then an empty string.
     */
    internal fun String.removeSubstrings(vararg substrings: String): String {
        var result = this
        substrings.forEach { substring ->
            while (result.contains(substring)) {
                result = result.replace(substring, "")
            }
        }
        return result
    }

    internal fun logDebug(msg: String) {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "[SCAN_PEN] - " + "ScanVocabularyUtils-" + msg)
        }
    }

}
