/*
 * Stores the attachment bytes of past note versions on disk under the app cache, in folders keyed
 * by note GUID, then update sequence number, then content hash. Before a write, the bytes are
 * checked against their claimed MD5 hash. They then go to a sibling .part file that is renamed
 * onto the target, and the .part file is deleted afterwards whether or not the rename worked. The
 * companion helpers need no instance: they check files against a hex MD5 and copy files with the
 * same temp-then-rename step.
 */
package com.evernote.ui.note.nativehistory

import android.content.Context
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.security.MessageDigest

class NoteHistoryCache(context: Context) {
    companion object {

        /**
         * Reads the file in 64 KiB chunks so large files are never held in memory whole; read
         * returns -1 at end of stream, and any IOException reaches the caller.
         */
        private fun computeFileMd5(file: File): String {
            val md = MessageDigest.getInstance("MD5")
            FileInputStream(file).use { input ->
                val buffer = ByteArray(64 * 1024)
                while (true) {
                    val r = input.read(buffer)
                    if (r < 0) break
                    md.update(buffer, 0, r)
                }
            }
            return md.digest().toHexCompat()
        }

        /**
         * An unreadable or missing file gives false instead of throwing, and the comparison
         * ignores case so uppercase hex hashes also match.
         */
        fun verifyFileHash(file: File, hash: String): Boolean {
            return try {
                computeFileMd5(file).equals(hash, ignoreCase = true)
            } catch (e: IOException) {
                false
            }
        }

        /**
         * Throws IOException when the target has no parent; the copy lands in target.part first,
         * so an interrupted copy leaves only that temp file, which the finally block removes.
         */
        fun copyFileAtomically(source: File, target: File) {
            val parent = target.parentFile
                ?: throw IOException("target folder missing")
            parent.mkdirs()
            val temp = File(parent, "${target.name}.part")
            try {
                source.copyTo(temp, overwrite = true)
                replaceFile(temp, target)
            } finally {
                if (temp.exists()) {
                    temp.delete()
                }
            }
        }

        private fun replaceFile(source: File, target: File) {
            // A target that exists but cannot be deleted aborts before the rename; a failed rename
            // also throws, and the callers' finally blocks then remove the temp file.
            if (target.exists() && !target.delete()) {
                throw IOException("cannot replace ${target.name}")
            }
            if (!source.renameTo(target)) {
                throw IOException("cannot publish ${target.name}")
            }
        }

        private fun ByteArray.toHexCompat(): String {
            val builder = StringBuilder(size * 2)
            var index = 0
            while (index < size) {
                // Masking with 0xff maps signed bytes to 0..255, e.g. byte -1 becomes "ff", giving
                // exactly two lowercase hex digits per byte.
                builder.append("%02x".format(this[index].toInt() and 0xff))
                index++
            }
            return builder.toString()
        }

        private fun ByteArray.toMd5Hex(): String =
            MessageDigest.getInstance("MD5").digest(this).toHexCompat()
    }

    private val root = File(context.cacheDir, "note-history")

    fun getResourceFile(noteGuid: String, usn: Int, hash: String): File =
        File(File(File(root, noteGuid), usn.toString()), hash)

    fun writeResource(
        noteGuid: String,
        usn: Int,
        hash: String,
        bytes: ByteArray,
    ): File {
        // Bytes whose MD5 differs from the claimed hash are rejected before anything touches disk,
        // so the stored file's name is the MD5 of its contents.
        if (!hash.equals(bytes.toMd5Hex(), ignoreCase = true)) {
            throw IOException("history resource hash mismatch: $hash")
        }
        val target = getResourceFile(noteGuid, usn, hash)
        val parent = target.parentFile
            ?: throw IOException("cache folder missing")
        parent.mkdirs()
        val temp = File(parent, "${target.name}.part")
        try {
            temp.writeBytes(bytes)
            replaceFile(temp, target)
            return target
        } finally {
            if (temp.exists()) {
                temp.delete()
            }
        }
    }

    /**
     * Deletes the USN folder, which removes every cached attachment of that one note version; the
     * result of deleteRecursively is ignored.
     */
    fun deleteVersion(noteGuid: String, usn: Int) {
        File(File(root, noteGuid), usn.toString()).deleteRecursively()
    }
}
