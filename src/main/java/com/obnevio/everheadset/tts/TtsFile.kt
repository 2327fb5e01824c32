/*
 * Saves HTTP response bodies as .mp3 files and clears them, using one folder per guid under the
 * account's root path at <rootPath>/TTS/<guid>/. Both public functions first call
 * ensureGuidDirectory, which creates that folder if needed and returns its path, or "" if an
 * exception is thrown. writeResponseToFile streams the body into a file named by the current time
 * in milliseconds. clearGuidFiles deletes the plain files in that folder.
 */
package com.obnevio.everheadset.tts

import android.util.Log
import com.evernote.util.AccountUtils
import logging3.Timber as Logger
import okhttp3.ResponseBody
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream

/**
 * The returned path ends with "/", so callers can append a file name directly; for example, guid
 * "a1" gives rootPath + "/TTS/a1/". The result of mkdirs is not checked.
 */
private fun ensureGuidDirectory(guid: String): String {
    return try {
        val path = AccountUtils.file().rootPath() + "/TTS/$guid/"
        val file = File(path)
        if (!file.isDirectory) {
            file.mkdirs()
        }
        path
    } catch (e: Exception) {
        e.printStackTrace()
        ""
    }
}

fun clearGuidFiles(guid: String) {
    // Going through ensureGuidDirectory creates the folder even when the only goal is to empty it.
    val path = ensureGuidDirectory(guid)
    try {
        val file = File(path)
        if (file.isDirectory) {
            // Only direct files are deleted; subfolders and their contents stay.
            file.listFiles().forEach {
                if (it.isFile) it.delete()
            }
        } else {
            file.delete()
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * Returns the full file path after the whole body is copied, or "" if the copy throws.
 */
fun writeResponseToFile(response: ResponseBody, guid: String): String {
    var input: BufferedInputStream? = null
    var output: BufferedOutputStream? = null
    val filePath =
        try {
            ensureGuidDirectory(guid) + System.currentTimeMillis() + ".mp3"
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    val file = File(filePath)

    return try {
        val data = ByteArray(8 * 1024)
        input = BufferedInputStream(response.byteStream(), 8 * 1024)
        output = BufferedOutputStream(FileOutputStream(file))

        // Copies in 8 KB chunks until read returns -1 at end of stream, flushing after each chunk.
        while (true) {
            val count = input.read(data)
            if (count == -1) {
                break
            }
            output.write(data, 0, count)
            output.flush()
        }
        filePath
    } catch (e: Exception) {
        if (Logger.isLoggable(Log.DEBUG, null)) {
            Logger.log(Log.DEBUG, null, null, "writeToFile exception = $e")
        }
        ""
    } finally {
        // Errors while closing are only logged and do not change the path already chosen as the
        // result.
        try {
            input?.close()
            output?.close()
        } catch (e: Exception) {
            if (Logger.isLoggable(Log.DEBUG, null)) {
                Logger.log(Log.DEBUG, null, null, "writeToFile exception = $e")
            }
            e.printStackTrace()
        }

    }
}
