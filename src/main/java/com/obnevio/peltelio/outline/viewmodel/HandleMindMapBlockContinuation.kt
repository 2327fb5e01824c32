/*
 * Turns a mind-map block's JSON into an attachment by stripping the PNG data-URL prefix from its
 * base64 image, decoding the image, writing it to a timestamped file in the user's directory and
 * recording the path, hash and file name; any exception is returned as Left instead of thrown.
 */
package com.obnevio.peltelio.outline.viewmodel

import android.text.TextUtils
import android.util.Base64
import com.evernote.android.edam.EdamEncoder
import com.evernote.util.AccountUtils
import com.evernote.util.FileUtils2
import com.google.gson.Gson
import com.obnevio.peltelio.outline.bean.MindMapBlockAttachment
import com.obnevio.peltelio.outline.bean.MindMapBlockModuleInfo
import either.Either
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

fun handleMindMapBlockData(data: String): Either<Throwable, MindMapBlockAttachment> {
    return try {
        // Gson yields null for empty input, so the safe calls below treat that case like a missing
        // image.
        val moduleInfo = Gson().fromJson(data, MindMapBlockModuleInfo::class.java)
        val prefix = "data:image/png;base64,"
        val imagePathName: String =
            moduleInfo?.base64?.replace(prefix, "") ?: ""
        val attachment: MindMapBlockAttachment
        // A missing base64 field, or one holding only the prefix, produces an empty attachment
        // rather than an error.
        if (!TextUtils.isEmpty(imagePathName)) {
            // The name has one-second resolution, so two saves within the same second share a file
            // name and the second write replaces the first.
            val fileSuffix = "-${SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(Date())}.png"
            val fileName = "mindmapimage${fileSuffix}"
            val imagePath = AccountUtils.file()
                .getUserPath(AccountUtils.accountManager().account.userId)
                .toString() + "/" + fileName
            writeBytesToFile(
                FileUtils2.MODE_NONE,
                Base64.decode(imagePathName, Base64.DEFAULT),
                imagePath
            )
            // The hash is derived from the same decoded bytes that were just written to the file.
            val hash = EdamEncoder.bytesToHex(Base64.decode((imagePathName), Base64.DEFAULT))
            attachment = MindMapBlockAttachment(
                enml = moduleInfo?.enml,
                url = imagePath,
                hash = hash,
                mime = "image/png",
                filename = fileName
            )
        } else {
            attachment = MindMapBlockAttachment()
        }
        Either.Right(attachment)
    } catch (e: Throwable) {
        // A failure after the write has run still returns Left, and the file already written stays
        // on disk.
        Either.Left(e)
    }
}

@Throws(IOException::class)
private fun writeBytesToFile(mode: Int, bytes: ByteArray, filePath: String) {
    FileOutputStream(filePath).use { stream ->
        stream.write(bytes)
    }
}
