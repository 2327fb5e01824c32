/*
 * Turns a JSON array of titles and a matching array of raw entries into one HTML note body, then
 * passes it to NoteCreator for a fixed notebook in the default account. Each entry runs through
 * every TextFormatter rule in order. It then gets a bold title header and the global replacements.
 * Entries are joined by horizontal rules.
 */
package com.obnevio.everscan.note

import android.text.TextUtils
import android.util.Log
import com.evernote.Evernote
import com.evernote.note.composer.draft.NoteCreator
import com.evernote.util.AccountUtils
import java.util.regex.Matcher
import java.util.regex.Pattern
import logging3.Timber as Logger
import org.json.JSONArray
import cyrilin.textformat.TextFormatter

/**
 * Compose content for vocabulary note.
 */
class VocabularyNoteComposer {

    internal fun logDebug(content: String) {
        if (Logger.isLoggable(Log.DEBUG, null)) {
            Logger.log(Log.DEBUG, null, null, "[SCAN_PEN] - ScanVocabularyUtils-$content")
        }
    }

    /**
     * Each removal repeats until nothing is left, because removing text can form a new occurrence:
     * removing "```~~~" from "```~~```~~~~" gives "```~~~" on the first pass and "" on the second.
     */
    private fun stripAll(src: String, vararg rmStr: String): String {
        return rmStr.fold(src) { str, rm ->
            var result = str
            while (result.contains(rm)) {
                result = result.replace(rm, "")
            }
            result
        }
    }

    @Throws(Exception::class)
    fun createVocabularyNote(
            titleJson: String,
            dataJson: String,
            dictionaryJson: String,
            callback: NoteUpdateListener?,
            hasImage: Boolean,
            ids: String
    ) {
        logDebug("titleJson=$titleJson and dataJson=$dataJson")
        val sb = StringBuilder("<div style=\"font-size:14px;\"/>")

        val valuesJsonArray = JSONArray(dataJson)
        val titleJsonArray = JSONArray(titleJson)

        logDebug(sb.toString())
        // Titles drive the loop. A title with no value at its index adds nothing but the
        // separator, and values beyond the last title are ignored.
        for (index in 0 until titleJsonArray.length()) {
            if (index > 0) {
                sb.append("<br/><hr><br/>")
            }
            var title = titleJsonArray[index].toString()

            if (valuesJsonArray.length() > index) {
                var jsonValue = valuesJsonArray[index].toString()

                run {
                    var resultSb = StringBuffer()
                    // The rules chain: each one matches on the previous rule's output, or on the
                    // raw entry while that output is empty. Each match is rewritten into a fresh
                    // buffer and the unmatched tail is appended. After the loop, resultSb holds
                    // the last rule's output; with no rules it stays empty.
                    TextFormatter.rules.forEach { item ->
                        // 若resultSb为空字符串串,则将jsonValue的值赋给realJsonValue赋,其它情况直接赋值。
                        val realJsonvalue = if (resultSb.isEmpty()) jsonValue else resultSb.toString()
                        resultSb = StringBuffer()
                        val m = Pattern.compile(item.pattern).matcher(realJsonvalue)
                        while (m.find()) {
                            // 1、Group
                            var group = m.group()
                            logDebug("group=$group")

                            // 2 、去除空格
                            // 对highlight类型的tag，不去除空格
                            if (item.name != "highlight") {
                                group = stripAll(group, " ")
                            }

                            // 3 、去除斜杠
                            if (item.name == "sentence") {
                                group = stripAll(group, "/")
                            }

                            // 4、symbol 类型且包含中文时，原样替换
                            if ("symbol" == item.name && group.isNotEmpty() && Regex(".+?[\u4e00-\u9fa5].+?").matches(group)) {
                                // matches() must cover the whole group, so at least one character
                                // has to stand before and after some character in that range. A
                                // group whose only such character is first or last gets the prefix
                                // and suffix instead. quoteReplacement keeps $ and backslashes
                                // literal for appendReplacement.
                                m.appendReplacement(resultSb, Matcher.quoteReplacement(group))
                            } else if ("highlight" == item.name) {
                                // step 1 : delete all ```~~~
                                val tempGroup = stripAll(group, "```~~~")
                                // step 2 : replace the original string
                                m.appendReplacement(resultSb, Matcher.quoteReplacement(item.prefix + tempGroup + item.suffix))
                            } else {
                                m.appendReplacement(resultSb, Matcher.quoteReplacement(item.prefix + group + item.suffix))
                            }
                            logDebug("resultSb=$resultSb")
                        }
                        m.appendTail(resultSb)
                        logDebug("resultSb.toString() $resultSb")
                    }
                    // Only the title is HTML-escaped, so the markup added by the rules is kept.
                    jsonValue = StringBuffer()
                            // 加粗体，深绿色，18号字体
                            .append("<span style=\"font-weight:bold;font-size:18px;color:rgb(0, 181, 72);\">")
                            .append(TextUtils.htmlEncode(title)).append("</span>")
                            .append("<br/>").append(resultSb).toString()
                }

                // for replace
                TextFormatter.replacements.forEach {
                    // This runs after the header is added, so the replacements also apply to the
                    // title.
                    if (jsonValue.contains(it.first)) {
                        jsonValue = jsonValue.replace(it.first, it.second)
                    }
                }

                // merge
                sb.append(jsonValue)
            }
        }

        val content = sb.append("<br/>").toString()

        val context = Evernote.getAppContext()
        val np = AccountUtils.defaultAccount().notebooks()
        // A free name takes its GUID from validateNotebookName; a taken name is looked up to get
        // the existing GUID.
        val notebookGuid = if (!np.isNotebookNameTaken("\u300c\u626b\u8bd1\u7b14\u300d\u751f\u8bcd\u672c")) {
            np.validateNotebookName("\u300c\u626b\u8bd1\u7b14\u300d\u751f\u8bcd\u672c", false).guid
        } else {
            np.getNotebookGuidByName("\u300c\u626b\u8bd1\u7b14\u300d\u751f\u8bcd\u672c", false)
        }

        NoteCreator(context, notebookGuid, false, true, TelmeRoNoteContent(content, this, callback, ids), AccountUtils.defaultAccount()).start()
    }
}
