/*
 * Turns a recorded transcript's Material into an ENML note body and writes it to
 * record_content.enml under the account's record folder, inside a folder named after the resource
 * hash. The body holds an audio en-media tag and its marks, any AI summary sections, and the
 * sentences laid out according to noteStyle. It then looks up or creates the "音频转文字" notebook and
 * starts a NoteCreator save, with a RealTimeTranslationNoteTask that carries the material, audio
 * path and callback. A failure while building or writing the ENML is only logged, and the note
 * save still starts afterwards.
 */
package com.obnevio.everscan.note

import android.content.Context
import android.net.Uri
import com.evernote.Evernote
import com.evernote.android.edam.EdamEncoder
import com.evernote.audio.TimeFormat
import com.evernote.audio.record.bean.RecordMark
import com.evernote.note.composer.draft.NoteCreator
import com.evernote.util.AccountUtils
import com.evernote.util.FileUtils2
import com.google.gson.Gson
import com.obnevio.R
import com.obnevio.ai.rec.data.RecAiTidyupTypes
import com.obnevio.library.TranslateManager
import com.obnevio.library.bean.Material
import com.obnevio.library.bean.TranslateContent
import enml.EnmlSnippetParser
import logging3.Timber as AppLogger
import java.io.File
import java.io.FileNotFoundException

object RealTimeTranslationNote {

    /**
     * noteStyle 为 4 时原文合并为一段、译文另起一段；
     * 为 1 或 3 时每句前加时间段，为 3 时每句后再加译文
     */
    fun saveTranslatedNote(context: Context, material: Material, filePath: String, noteStyle: Int, callback: ResultCallback) {
        // Any exception in this block, including JSON parsing, hashing the audio file or writing
        // the file, is logged at level 5 and then dropped.
        runCatching {
            // If the record folder lookup failed, resolvePath returns a path that starts with
            // "null/".
            val noteHashPath = resolvePath("${material.resourceHash}/record_content.enml")
            val contentBuilder = StringBuffer()
            // When material.content is null, Gson returns null, so no sentences are written, but
            // the media tag and the file write still go ahead.
            val content = Gson().fromJson(material.content, TranslateContent::class.java)
            // AI summary sections are placed ahead of the transcript text.
            appendAiContent(content, contentBuilder)
            if (noteStyle == 4) {
                val originalTextBuilder = StringBuffer()
                val translateTextBuilder = StringBuffer()
                content?.content?.forEach {
                    // In style 4 all original sentences share one div and are separated only by
                    // newline characters, not by separate divs.
                    originalTextBuilder.append(escapeEnml(it.content)).append('\n')
                    it.translateText?.let { text ->
                        if (text.isNotEmpty()) {
                            translateTextBuilder.append(escapeEnml(it.translateText)).append('\n')
                        }
                    }
                }
                contentBuilder.append("<div>").append(originalTextBuilder).append("</div>")
                // The blank spacer and the translation div are added only when at least one
                // sentence has a non-empty translation.
                if (translateTextBuilder.isNotEmpty()) {
                    contentBuilder.append("<div><br /></div>").append("<div>").append(translateTextBuilder).append("</div>")
                }
            } else {
                content?.content?.forEach {
                    if (noteStyle == 1 || noteStyle == 3) {
                        // Times are in milliseconds and are truncated to whole seconds before
                        // formatting, so a beginTime of 65,900 ms is formatted as 65 seconds.
                        var textTime = "${TimeFormat.MINUTES_ON_TWO_DIGITS.getTimeString(it.beginTime.div(1000).toInt())} - ${TimeFormat.MINUTES_ON_TWO_DIGITS.getTimeString(it.endTime.div(1000).toInt())}"
                        contentBuilder.append("<div style=\"color: #00BF66; border: 1px solid #00BF66; border-radius: 10px;\">")
                        contentBuilder.append("<span>")
                        // The speaker label is put in front of the time range only when the
                        // TranslateManager check passes for this material and the sentence has a
                        // speaker.
                        if (TranslateManager.isSoldeLioOrPinPlus(material) && !it.speaker.isNullOrEmpty()) {
                            textTime = Evernote.getInstance().getString(R.string.real_time_recording_speaker_text, it.speaker) + "  " + textTime
                        }
                        contentBuilder.append(escapeEnml(textTime))
                        contentBuilder.append("</span>")
                        contentBuilder.append("</div>")
                    }
                    // Every style other than 4 gives each sentence's original text its own div,
                    // with or without the time header.
                    appendDiv(contentBuilder, it.content)
                    if (noteStyle == 3 && !it.translateText.isNullOrEmpty()) {
                        contentBuilder.append("<div>").append(escapeEnml(it.translateText ?: "")).append("</div>")
                    }
                }
            }
            if (AppLogger.isLoggable(3, null)) {
                AppLogger.log(3, null, null, "[SCAN_PEN] - RealTimeTranslationUtils buffer = $contentBuilder")
            }
            val marks = arrayListOf<RecordMark>()
            // Marks are grouped by mark / 1000, so marks that share a key give a single
            // RecordMark. With integer values, [1200, 1800, 3500] gives keys 1 and 3, which become
            // marks at 1.0 and 3.0.
            material.mark?.groupBy { it / 1000 }?.forEach {
                if (AppLogger.isLoggable(3, null)) {
                    AppLogger.log(3, null, null, "[SCAN_PEN] - RealTimeTranslationUtils mark groupBy = ${(it.key.toFloat())}")
                }
                marks.add(RecordMark((it.key.toFloat()), ""))
            }
            val markString = Gson().toJson(marks)
            // The MD5 of the audio file, read with an 8192-byte buffer, becomes the hex hash that
            // the en-media tag uses to refer to the audio resource.
            val md5 = FileUtils2.computeMd5(File(filePath), ByteArray(8192), null, false)
            val resourceHash = EdamEncoder.bytesToHex(md5)
            // The marks JSON is URI-encoded so that its quotes and brackets can sit inside the
            // style attribute.
            val media = "<en-media hash=\"${resourceHash}\" type=\"audio/mpeg\" style=\"--en-marks:${Uri.encode(markString)};\" />"
            if (AppLogger.isLoggable(3, null)) {
                AppLogger.log(3, null, null, "[SCAN_PEN] - media = $media")
            }
            FileUtils2.writeStringToFile(noteHashPath, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\"><en-note style=\"word-wrap: break-word; -webkit-nbsp-mode: space; -webkit-line-break: after-white-space;\">" + media + contentBuilder + "</en-note>")
        }.onFailure {
            if (AppLogger.isLoggable(5, null)) {
                AppLogger.log(5, null, it, "[SCAN_PEN] - RealTimeTranslationUtils onFailure")
            }
        }
        if (AppLogger.isLoggable(3, null)) {
            AppLogger.log(3, null, null, "[SCAN_PEN] - RealTimeTranslationUtils material = $material")
        }
        // The notebook is created by name when that name is not yet taken; otherwise the existing
        // notebook's guid is used.
        val provider = AccountUtils.defaultAccount().notebooks()
        val guid = if (!provider.isNotebookNameTaken("音频转文字")) {
            provider.validateNotebookName("音频转文字", false).guid
        } else {
            provider.getNotebookGuidByName("音频转文字", false)
        }
        // The save callback is handed to the task rather than being called here, so results come
        // back only through RealTimeTranslationNoteTask.
        val creator = NoteCreator(
                context, guid, false, true,
                RealTimeTranslationNoteTask(material, context, filePath, callback), AccountUtils.defaultAccount())
        creator.saveDone()
    }

    private fun appendDiv(buffer: StringBuffer, sequence: CharSequence?): StringBuffer {
        buffer.append("<div>").append(escapeEnml(sequence)).append("</div>")
        return buffer
    }

    /**
     * Calls toString on the value, so a null value is escaped as the text "null".
     */
    private fun escapeEnml(text: Any?) = EnmlSnippetParser.escapeText(text.toString(), true)

    /**
     * Each AI section gets a green bold heading from its scenario's name resource, then one div
     * per line of its content. A single blank spacer div follows all sections, and only when there
     * is at least one.
     */
    private fun appendAiContent(content: TranslateContent?, buffer: StringBuffer) {
        content?.aiContent?.forEach {
            buffer.append("<div>")
            buffer.append("<span style=\"color: #00BF66;\"><b>")
            buffer.append("【${Evernote.getInstance().getString(RecAiTidyupTypes.findNameRes(it.scenarioName))}】")
            buffer.append("</b></span>")
            buffer.append("</div>")
            // lines() splits on \n, \r\n and \r, so blank lines become empty divs.
            it.content?.lines()?.forEach { div ->
                val line = div
                buffer.append("<div>")
                buffer.append(escapeEnml(line))
                buffer.append("</div>")
            }
        }
        if (content?.aiContent?.isNotEmpty() == true) {
            buffer.append("<div><br /></div>")
        }
    }

    /**
     * Only FileNotFoundException is caught here, which leaves draftFolder null. Any other
     * exception reaches the caller's runCatching.
     */
    internal fun resolvePath(string: String): String {
        var draftFolder: String? = null
        try {
            draftFolder = AccountUtils.accountManager().getAccount().fileHelper.getNoteDirPath("record", false, true)
            if (AppLogger.isLoggable(3, null)) {
                AppLogger.log(3, null, null, "[SCAN_PEN] - RealTimeTranslationUtils getDraftFolder = $draftFolder")
            }
        } catch (e: FileNotFoundException) {
            if (AppLogger.isLoggable(3, null)) {
                AppLogger.log(3, null, null, "[SCAN_PEN] - Failed to get note draft folder")
            }
        }
        return "${draftFolder}/$string"
    }
}
