/*
 * Imports an ENEX file as a new note and returns its guid, blocking the caller until saving ends
 * or times out. The parser feeds a QuickSendNoteSaver, which assigns a fresh random guid. Its
 * callback shares guidRef, errorRef and a one-count latch with importEnex. On timeout, error or
 * exception, the data stored under the recorded guid is deleted.
 */
package com.evernote.ui.note.nativehistory

import android.content.Context
import com.evernote.Evernote
import com.evernote.client.Account2
import com.evernote.publicinterface.ProviderContract
import com.evernote.task.util.NoteCreationCallback
import com.evernote.util.NoteXmlParser
import com.evernote.util.QuickSendNoteSaver
import app.image.Note
import java.io.File
import java.io.FileInputStream
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

class NoteHistoryImporter(private val context: Context) {

    /**
     * Both cleanup steps sit in separate tries, so a failed row delete still lets the directory be
     * removed; a null or empty guid does nothing.
     */
    private fun deleteNoteData(account: Account2, noteGuid: String?) {
        if (noteGuid.isNullOrEmpty()) return
        try {
            context.contentResolver.delete(
                ProviderContract.NoteDirectUris.forGuid(noteGuid),
                null,
                null,
            )
        } catch (_: Exception) {
        }
        try {
            val dir = account.fileHelper.getNoteDirPath(noteGuid, false, false)
            File(dir).deleteRecursively()
        } catch (_: Exception) {
        }
    }

    fun importEnex(
        account: Account2,
        file: File,
    ): String {
        val guidRef = AtomicReference<String?>()
        val errorRef = AtomicReference<String?>()
        val latch = CountDownLatch(1)
        val stackName = account.accountInfo.defaultNotebookGuid
        val saver = object : QuickSendNoteSaver(context, account, null, stackName, null, NoteCreationCallback(guidRef, errorRef, latch)) {
            // The guid is recorded as soon as it is assigned, so cleanup can find a partly saved
            // note even if saving fails later.
            override fun assignGuid(note: Note) {
                note.setGuid(Evernote.randomUuid())
                guidRef.set(note.getGuid())
            }
        }
        saver.setDraftMode(false)
        try {
            FileInputStream(file).use { stream ->
                NoteXmlParser(false, false, null).parseNote("", stream, saver)
            }
            // Success needs three things: the latch is released within 60 seconds, there is no
            // error text, and the guid is non-empty.
            if (latch.await(60, TimeUnit.SECONDS) && errorRef.get().isNullOrEmpty() && !guidRef.get().isNullOrEmpty()) {
                return guidRef.get() ?: throw IllegalStateException("enex import failed")
            }
            deleteNoteData(account, guidRef.get())
            throw IllegalStateException(errorRef.get() ?: "enex import failed")
        } catch (e: Exception) {
            // This also catches the exception thrown just above, so on that path deleteNoteData
            // runs twice before the exception is rethrown.
            deleteNoteData(account, guidRef.get())
            throw e
        }
    }
}
