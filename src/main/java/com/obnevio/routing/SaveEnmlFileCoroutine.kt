/*
 * Writes a note's text and attachments as one ENML document on the IO dispatcher, then validates
 * the written file. Attachments become en-media references by MIME type and hash.
 */
package com.obnevio.routing

import com.evernote.android.edam.note.repair.EnmlValidator
import com.evernote.note.composer.draft.DraftResource
import com.evernote.util.FileUtils2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging3.Timber as Logger
import java.io.File

/**
 * 异步保存 ENML 文件
 * @param content 笔记文字内容
 * @param draftResources 笔记附件
 * @param enmlFilePath ENML 文件存储路径
 */
internal suspend fun saveENMLFile(content: String?, draftResources: Array<DraftResource>, enmlFilePath: String) =
        withContext(Dispatchers.IO) {

            val enMl = StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE en-note SYSTEM \"http://xml.example/pub/enml2.dtd\"><en-note style=\"word-wrap: break-word; -webkit-nbsp-mode: space; -webkit-line-break: after-white-space;\">")

            // Null or empty content adds nothing, giving an en-note that holds only media
            // references.
            if (content != null) {
                if (content.isNotEmpty()) {
                    enMl.append(content)
                }
            }

            // One element per resource, in array order, so the note body lists attachments in the
            // draft's order.
            draftResources.forEach {
                enMl.append("<en-media type=\"")
                        .append(it.mMime)
                        .append("\" hash=\"")
                        .append(it.hashHex)
                        .append("\"/>")
            }

            enMl.append("</en-note>")

            // Strips newlines and each pair of spaces from the whole document, content included.
            // For example, "a  b\n" becomes "ab", and three spaces shrink to one.
            val enMlFile = enMl.toString()
                    .replace("\n", "")
                    .replace("  ", "")

            // Kotlin's toByteArray() encodes as UTF-8, matching the encoding declared in the
            // header.
            FileUtils2.writeBytesToFile(enmlFilePath, enMlFile.toByteArray())

            // After finished, to validate the content.
            val result = EnmlValidator.validate(File(enmlFilePath), false)
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "the enml validation status is $result.")
            }
        }
