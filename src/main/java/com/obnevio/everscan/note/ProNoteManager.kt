/*
 * Builds an audio note with its transcript. createNote writes an ENML body that embeds the audio
 * by MD5 hash, carries the recording's marks and appends the transcript, then picks the target
 * notebook and hands an AudioNoteCreateTask to NoteCreator. getDraftFilePath is shared with that
 * task, so the body written here is the file the task later gives the composer.
 */
package com.obnevio.everscan.note

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import com.evernote.android.edam.EdamEncoder
import com.evernote.audio.TimeFormat
import com.evernote.audio.record.bean.RecordMark
import com.evernote.note.composer.draft.NoteCreator
import com.evernote.util.AccountUtils
import com.evernote.util.FileUtils2
import com.google.gson.Gson
import com.obnevio.library.bean.Material
import com.obnevio.library.bean.TranslateContent
import logging3.Timber as LogUtil
import java.io.File
import java.io.FileNotFoundException

object ProNoteManager {

    //note草稿信息
    fun getDraftFilePath(noteContentEnmlFile: String): String {
        // If the account folder lookup throws FileNotFoundException, the error is only logged,
        // path stays null and StringBuilder appends it as the text "null" before the slash.
        var path: String? = null
        try {
            path = AccountUtils.accountManager().currentAccount().fileHelper
                .getNoteDirPath("record", false, true)

            if (LogUtil.isLoggable(3, null)) {
                LogUtil.log(3, null, null, "[SCAN_PEN] - CalraZoProCreateNoteManager getDraftFolder = $path")
            }
        } catch (e: FileNotFoundException) {
            if (LogUtil.isLoggable(3, null)) {
                LogUtil.log(
                    3, null, null,
                    "[SCAN_PEN] - " + " CalraZoProCreateNoteManager Failed to get note draft folder e = ${e.message}"
                )
            }
        }

        return StringBuilder().append(path).append('/').append(noteContentEnmlFile).toString()
    }


    fun createNote(
        context: Context,
        material: Material,
        filePath : String,
        noteStyle: Int,
        callback: ResultCallback
    ) {
        // Written below before NoteCreator runs, because AudioNoteCreateTask.getSourceENMLUri
        // rebuilds this same path to read the body.
        val tempNoteContentEnmlFile = getDraftFilePath("${material.resourceHash}/record_content.enml")

        val content = generationText(material.extendData, noteStyle)

        val marks = ArrayList<RecordMark>()

        val mark = material.mark
        // Marks are grouped by whole second, so several marks within one second yield a single
        // RecordMark, and groupBy keeps first-seen order. Example: 1200, 1800 and 3500 give keys 1
        // and 3, hence marks at 1.0 and 3.0.
        if (mark != null) {
            val map = mark.groupBy {
                it.toLong() / 1000
            }
            map.forEach {
                val second = it.key.toFloat()
                marks.add(RecordMark(second, ""))
            }
        }

        val export = Gson().toJson(marks)


        // The en-media hash is the hex MD5 of the audio file, read with an 8192-byte buffer, which
        // ties this tag to the attachment the task adds from the same file.
        val hash = EdamEncoder.bytesToHex(FileUtils2.computeMd5(File(filePath), ByteArray(8192), null, false))
        // The marks JSON is URI-encoded so its quotes and braces can sit inside the style
        // attribute.
        val media =
            "<en-media hash=\"$hash\" type=\"audio/mpeg\" style=\"--en-marks:${Uri.encode(export)};\" />"
        if (LogUtil.isLoggable(3, null)) {
            LogUtil.log(3, null, null, "[SCAN_PEN] - CalraZoProCreateNoteManager media = $media")
        }
        val enml = StringBuilder(
            "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\"><en-note style=\"word-wrap: break-word; -webkit-nbsp-mode: space; -webkit-line-break: after-white-space;\">",
        )
            .append(media)
            .append(content)
            .append("</en-note>")
            .toString()
        FileUtils2.writeStringToFile(
            tempNoteContentEnmlFile,
            enml
        )

        // Reuses the notebook with this fixed name when it exists; otherwise validateNotebookName
        // supplies the guid used for the new note.
        val notebookUtil = AccountUtils.defaultAccount().notebooks()
        val notebookName = "音频转文字"
        val notebookGuid =
            if (!notebookUtil.isNotebookNameTaken(notebookName)) {
                val defaultNotebook = notebookUtil.validateNotebookName(notebookName, false).guid
                defaultNotebook
            } else {
                notebookUtil.getNotebookGuidByName(notebookName, false)
            }

        // The save result is reported through AudioNoteCreateTask.onSaveFinish to the callback.
        NoteCreator(
            context,
            notebookGuid,
            false,
            true,
            AudioNoteCreateTask(material, context, filePath,callback),
            AccountUtils.defaultAccount()
        ).saveDone()
    }

    private fun generationText(textContent: String?, style: Int): String {
        val stringBuffer = StringBuffer()
        // A null textContent makes Gson return null, and a bean without content adds no segments,
        // so the result is empty for style 1 and a div holding only a newline otherwise.
        val bean = Gson().fromJson(textContent, TranslateContent::class.java)
        // Style 1 writes, for each segment, a bordered time-range header followed by a div with
        // the original text above its translation.
        if (style == 1) {
            bean?.content?.forEach {
                stringBuffer.append("<div style=\"color: #00BF66; border: 1px solid #00BF66; border-radius: 10px;\">")
                stringBuffer.append("<span>")
                val timeFormat = TimeFormat.MINUTES_ON_TWO_DIGITS
                // Times are treated as milliseconds and cut to whole seconds before formatting,
                // e.g. beginTime 65400 becomes 65.
                val stringBegin = timeFormat.getTimeString((it.beginTime / 1000).toInt())
                val stringEnd = timeFormat.getTimeString((it.endTime / 1000).toInt())
                stringBuffer.append("$stringBegin - $stringEnd")
                stringBuffer.append("</span>")
                stringBuffer.append("</div>")

                stringBuffer.append("<div>")
                stringBuffer.append(escape(it.content))
                stringBuffer.append("\n")
                stringBuffer.append(escape(it.translateText))
                stringBuffer.append("</div>")
            }
        } else {
            // Any other style collects all original lines first and all translations after them,
            // joined in one div with an extra newline between the two blocks.
            val translatText = StringBuffer()
            val contentText = StringBuffer()
            bean?.content?.forEach {
                contentText.append(escape(it.content))
                contentText.append("\n")

                translatText.append(escape(it.translateText))
                translatText.append("\n")
            }

            stringBuffer.append("<div>")
            stringBuffer.append(contentText)
            stringBuffer.append("\n")
            stringBuffer.append(translatText)
            stringBuffer.append("</div>")
        }
        return stringBuffer.toString()
    }

    // Transcript text is plain text and must not be read as ENML markup
    private fun escape(text: String?): String = TextUtils.htmlEncode(text.orEmpty())

}
