/*
 * Takes a snapshot of one local note so that it can be put back later. load reads six columns of
 * the note row, copies the note and draft ENML files into the cache directory, and copies every
 * resource row for the note. restore writes the snapshot back in order: resource rows first, then
 * the two files, then the note row. restore reads the cached copies, so deleteBackups must come
 * after any restore.
 */
package com.evernote.ui.note.nativehistory

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import com.evernote.client.Account2
import com.evernote.publicinterface.ProviderContract
import java.io.File

class NativeHistoryBackup private constructor(
    private val account: Account2,
    private val guid: String,
    private val title: String?,
    private val updated: Long,
    private val usn: Int,
    private val dirty: Int,
    private val contentLength: Long,
    private val contentHash: ByteArray?,
    private val noteFile: File,
    private val draftFile: File,
    private val noteBackup: File?,
    private val draftBackup: File?,
    private val hasNoteBackup: Boolean,
    private val hasDraftBackup: Boolean,
    private val resources: List<ContentValues>,
) {
    companion object {
        fun load(
            account: Account2,
            guid: String,
            context: Context,
        ): NativeHistoryBackup {
            // A null cursor skips the use block and reaches the throw below; a cursor with no row
            // fails the check with the same message.
            account.notesProvider.query(
                ProviderContract.NoteDirectUris.forGuid(guid),
                arrayOf("title", "updated", "usn", "dirty", "content_length", "content_hash"),
                null,
                null,
                null,
            )?.use { cursor ->
                check(cursor.moveToFirst()) { "local note missing" }
                val noteDirectory = account.fileHelper.getNoteDirPath(guid, false, false)
                val noteFile = File(noteDirectory, "content.enml")
                val draftFile = File(noteDirectory, "draft/content.enml")
                // Columns 0 to 5 follow the projection order above; hasNoteBackup and
                // hasDraftBackup record whether each file existed at load time, and restoreFile
                // uses them to choose between copying back and deleting.
                return NativeHistoryBackup(
                    account = account,
                    guid = guid,
                    title = cursor.getString(0),
                    updated = cursor.getLong(1),
                    usn = cursor.getInt(2),
                    dirty = cursor.getInt(3),
                    contentLength = cursor.getLong(4),
                    contentHash = cursor.getBlob(5),
                    noteFile = noteFile,
                    draftFile = draftFile,
                    noteBackup = backupFile(context, guid, "note", noteFile),
                    draftBackup = backupFile(context, guid, "draft", draftFile),
                    hasNoteBackup = noteFile.isFile,
                    hasDraftBackup = draftFile.isFile,
                    resources = loadResources(account, guid),
                )
            }
            // Reached only when the provider returns a null cursor.
            throw IllegalStateException("local note missing")
        }

        /**
         * Copies every column of every resource row into a ContentValues, keeping each column's
         * stored type so the row can be reinserted unchanged; no rows gives an empty list, while a
         * null cursor throws.
         */
        private fun loadResources(
            account: Account2,
            guid: String,
        ): List<ContentValues> {
            account.notesProvider.query(
                ProviderContract.ResourcesTable.CONTENT_URI,
                null,
                "note_guid=?",
                arrayOf(guid),
                null,
            )?.use { cursor ->
                val values = ArrayList<ContentValues>()
                while (cursor.moveToNext()) {
                    val row = ContentValues()
                    for (index in 0 until cursor.columnCount) {
                        val name = cursor.getColumnName(index)
                        // Strings and any type not listed here are read with getString.
                        when (cursor.getType(index)) {
                            Cursor.FIELD_TYPE_NULL -> row.putNull(name)
                            Cursor.FIELD_TYPE_INTEGER -> row.put(name, cursor.getLong(index))
                            Cursor.FIELD_TYPE_FLOAT -> row.put(name, cursor.getDouble(index))
                            Cursor.FIELD_TYPE_BLOB -> row.put(name, cursor.getBlob(index))
                            else -> row.put(name, cursor.getString(index))
                        }
                    }
                    values.add(row)
                }
                return values
            }
            throw IllegalStateException("resource rows unavailable")
        }

        /**
         * Returns null without copying when the source is not a regular file; otherwise the copy
         * is named from guid and kind, for example note-history-backup-abc-draft.enml for guid
         * abc, and it overwrites any earlier copy at that path.
         */
        private fun backupFile(
            context: Context,
            guid: String,
            kind: String,
            source: File,
        ): File? {
            if (!source.isFile) return null
            return File(context.cacheDir, "note-history-backup-$guid-$kind.enml").also {
                source.copyTo(it, overwrite = true)
            }
        }
    }

    fun deleteBackups() {
        noteBackup?.delete()
        draftBackup?.delete()
    }

    /**
     * Resources are restored in their own try, so a failure there still lets the files and note
     * row be restored; a failure inside the second block silently skips its remaining steps.
     */
    fun restore() {
        try {
            restoreResources()
        } catch (_: Exception) {
        }
        try {
            restoreFile(noteFile, noteBackup, hasNoteBackup)
            restoreFile(draftFile, draftBackup, hasDraftBackup)
            ContentValues().apply {
                if (title == null) {
                    putNull("title")
                } else {
                    put("title", title)
                }
                put("updated", updated)
                put("usn", usn)
                put("dirty", dirty)
                put("content_length", contentLength)
                if (contentHash == null) {
                    putNull("content_hash")
                } else {
                    put("content_hash", contentHash)
                }
            }.let {
                // Updates only the row whose guid matches, writing back the values that load
                // captured.
                account.timeProvider.update(
                    ProviderContract.NoteDirectUris.CONTENT_URI,
                    it,
                    "guid=?",
                    arrayOf(guid),
                )
            }
        } catch (_: Exception) {
        }
    }

    /**
     * If the file existed at load time and its cached copy is still present, the copy is written
     * back and the parent directory is recreated if needed. If it did not exist, any file created
     * since then is deleted. If it existed but the copy is gone, the target is left as it is.
     */
    private fun restoreFile(
        target: File,
        backup: File?,
        existed: Boolean,
    ) {
        if (existed && backup != null && backup.isFile) {
            target.parentFile?.mkdirs()
            backup.copyTo(target, overwrite = true)
        } else if (!existed && target.exists()) {
            target.delete()
        }
    }

    /**
     * All current resource rows for the note are deleted before the saved ones are reinserted, so
     * rows added after load disappear and none are duplicated; each saved row is copied into a
     * fresh ContentValues before insert.
     */
    private fun restoreResources() {
        account.syncStatus.delete(
            ProviderContract.ResourcesTable.CONTENT_URI,
            "note_guid=?",
            arrayOf(guid),
        )
        resources.forEach { account.timeProvider.insert(ProviderContract.ResourcesTable.CONTENT_URI, ContentValues(it), true) }
    }
}
