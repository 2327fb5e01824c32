/*
 * Turns a material's transcript and audio into a new note. exportToNote builds ENML from the
 * transcript segments and audio marks and writes it to the draft folder. It then finds or creates
 * a fixed notebook and starts a draft save. During that save, TranslationDraftListener supplies
 * the body file, the audio attachment and the title, and reports the result. Both sides build the
 * draft path through getNoteDraftPath.
 */
package com.obnevio.everscan.material

import com.evernote.util.FileUtils2
import android.content.Context
import android.net.Uri
import android.text.TextUtils
import com.evernote.audio.TimeFormat
import com.evernote.audio.record.bean.RecordMark
import com.evernote.note.composer.draft.NoteCreator as NoteDraftSaver
import com.evernote.edam.util.EDAMUtil
import com.evernote.util.FileUtil
import com.evernote.util.AccountUtils
import com.obnevio.library.bean.Material
import com.obnevio.library.bean.TranslateContent
import com.google.gson.Gson
import logging3.Timber as Logger
import java.io.File
import java.io.FileNotFoundException
import java.security.MessageDigest

/**
 * @description RTT转写内容导出笔记
 */
object TranslationExporter {


    enum class NoteStyle {
        TIME_STYLE,
        TEXT_STYLE
    }


    /**
     * Prefixes fileName with the account's record note directory; the folder lookup and its
     * failure are logged separately.
     */
    internal fun getNoteDraftPath(fileName: String): String {
        val notebookGuid = try {
            val draftFolder = AccountUtils.accountManager().account.fileHelper
                .getNoteDirPath("record", false, true)
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "[SCAN_PEN] - RealTimeTranslationUtils getDraftFolder = $draftFolder")
            }
            draftFolder
        } catch (e: FileNotFoundException) {
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "[SCAN_PEN] - Failed to get note draft folder")
            }
            null
        }
        return "$notebookGuid/$fileName"
    }

    fun exportToNote(context: Context, material: Material, filePath: String, noteStyle: NoteStyle, callback: TranslationCallback) {
        val noteDraftPath = getNoteDraftPath("${material.resourceHash}/record_content.enml")
        val buffer = StringBuffer()
        // material.content is parsed as TranslateContent JSON; a null result or null content list
        // leaves the body empty without error.
        val translateContent =  Gson().fromJson(material.content, TranslateContent::class.java)
        translateContent?.content?.forEach {
            // TIME_STYLE puts a green boxed time range before each segment. Begin and end are
            // milliseconds cut to whole seconds before formatting, e.g. 65400 ms becomes 65.
            if (noteStyle == NoteStyle.TIME_STYLE) {
                buffer.append("<div style=\"color: #00BF66; border: 1px solid #00BF66; border-radius: 10px;\">")
                buffer.append("<span>")
                buffer.append("${TimeFormat.MINUTES_ON_TWO_DIGITS.getTimeString((it.beginTime / 1000).toInt())} - ${TimeFormat.MINUTES_ON_TWO_DIGITS.getTimeString((it.endTime / 1000).toInt())}")
                buffer.append("</span>")
                buffer.append("</div>")
            }
            buffer.append("<div>")
            // Segment text is HTML-escaped so characters such as < or & keep the ENML well formed.
            buffer.append(TextUtils.htmlEncode(it.content.toString()))
            buffer.append("</div>")
        }
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "[SCAN_PEN] - RealTimeTranslationUtils buffer = $buffer")
        }
        val recordMarks = arrayListOf<RecordMark>()
        // One mark per second of the recording
        material.mark?.groupBy { it / 1000 }?.forEach {
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "[SCAN_PEN] - RealTimeTranslationUtils mark groupBy = ${it.key.toFloat()}")
            }
            // Example: marks 1200, 1800 and 3500 ms group to keys 1 and 3, giving marks at 1.0 and
            // 3.0 in first-seen order.
            recordMarks.add(
                RecordMark(
                    it.key.toFloat(),
                    ""
                )
            )
        }
        val json = Gson().toJson(recordMarks)
        // Reads the audio file on the calling thread. The MD5 of these bytes goes into the
        // en-media hash, which has to match the attachment that getResources builds from the same
        // filePath.
        val bytes = FileUtils2.readFileBytes(File(filePath)).blockingGet()
        val md5 = EDAMUtil.bytesToHex(MessageDigest.getInstance("MD5").digest(bytes))
        // The marks JSON is URI-encoded so its quotes and braces fit inside the style attribute.
        val media = "<en-media hash=\"$md5\" type=\"audio/mpeg\" style=\"--en-marks:${Uri.encode(json)};\" />"
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "[SCAN_PEN] - media = $media")
        }
        // The media tag comes before the transcript; getSourceENMLUri points the draft at this
        // file.
        FileUtils2.writeStringToFile(noteDraftPath, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\"><en-note style=\"word-wrap: break-word; -webkit-nbsp-mode: space; -webkit-line-break: after-white-space;\">$media$buffer</en-note>")
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "[SCAN_PEN] - RealTimeTranslationUtils material = ${material.toString()}")
        }
        val name = "音频转文字"
        val notebooks = AccountUtils.defaultAccount().notebooks()
        // A free name creates the notebook, otherwise its existing guid is reused, so repeated
        // exports share one notebook.
        val notebookGuid = if (!notebooks.isNotebookNameTaken(name)) {
            notebooks.validateNotebookName(name, false).guid
        } else {
            notebooks.getNotebookGuidByName(name, false)
        }
        val listener = TranslationDraftListener(material, context, filePath, callback)
        val draftSaver = NoteDraftSaver(context, notebookGuid, false, true, listener, AccountUtils.defaultAccount())
        // The outcome reaches the callback through TranslationDraftListener.onSaveFinish.
        draftSaver.saveDone()
    }
}
