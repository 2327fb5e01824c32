/*
 * Replaces a note's current content with a stored history version by driving the draft editor.
 * writeHistoryNote checks the history ENML and resource files, loads a backup, writes the ENML to
 * a cache file, and supplies it with the resources and metadata through an anonymous draft
 * callback. It then saves and checks the outcome gathered by WriteResult and by the callback. Only
 * after success is the draft content copied over the main content file and the backup dropped. Any
 * failure shuts the editor down, restores the backup and rethrows, and the cache file is removed
 * in every case.
 */
package com.evernote.ui.note.nativehistory

import com.evernote.ui.note.nativehistory.NativeHistoryUtils as VelviTraManager
import android.content.Context
import android.net.Uri
import com.evernote.android.edam.EdamEncoder
import com.evernote.client.Account2
import com.evernote.note.composer.draft.DraftNoteEditor
import com.evernote.note.composer.draft.DraftResource
import com.evernote.note.composer.draft.DraftSaver
import draft.DraftStatus
import com.evernote.note.composer.draft.MetaInfo
import com.evernote.note.composer.draft.DraftCallback as NoteDraftSource
import java.io.File

class NativeHistoryWriter(private val context: Context) {

    // Keeps the result the editor reports after persisting the draft.
    private class WriteResult : DraftSaver.SaveListener {
        /**
         * Set by the completion, save and failure callbacks but not by onError, so an error
         * message alone does not count as a reported result.
         */
        var called = false
            private set
        var code = 0
            private set
        var errorMessage: String? = null
            private set
        var failedCount = 0
            private set

        override fun onComplete() {
            called = true
        }

        override fun onNoteSaved(status: DraftStatus) {
            called = true
            code = status.state
            errorMessage = status.errorMessage
        }

        // Each failed save counts once.
        override fun onSaveFailed() {
            called = true
            failedCount++
        }

        override fun onError(message: String?) {
            errorMessage = message
        }

        override fun onDone() = Unit
    }

    // Copies the freshly written draft content over the note's main content file.
    private fun promoteDraftContent(account: Account2, noteGuid: String) {
        // Copies only when the draft file exists. Any failure is passed on to the caller, which
        // restores the prior state.
        val draftDirectory: String = account.fileHelper.getNoteDirPath(noteGuid, false, false)
        val draftFile = File(draftDirectory, "draft/content.enml")
        val latestFile = File(draftDirectory, "content.enml")
        if (draftFile.isFile) {
            draftFile.copyTo(latestFile, overwrite = true)
        }
    }

    fun writeHistoryNote(
        account: Account2,
        content: NativeHistoryContent,
        local: NativeHistoryLocalNote,
    ) {
        // A resource counts as missing when its file is absent or its hash check fails. Any one
        // such resource aborts the write before anything is changed.
        val missingResource = content.resources.any { resource ->
            !resource.file.isFile || !NoteHistoryCache.verifyFileHash(resource.file, resource.hash)
        }
        if (content.enml.isNullOrBlank() || missingResource) {
            // When both problems hold, empty content is the one reported.
            if (content.enml.isNullOrBlank()) error("history content is empty")
            error("history resource missing")
        }

        // Loaded before any write so the catch block has something to restore.
        val backup = NativeHistoryBackup.load(account, content.guid, context)
        // The name includes guid and usn, so guid abc with usn 7 gives
        // note-history-enml-abc-7.enml, and different versions use different files.
        val replacementContentFile = File(
            context.cacheDir,
            "note-history-enml-${content.guid}-${content.usn}.enml",
        )
        var editorForRecovery: DraftNoteEditor? = null
        try {
            replacementContentFile.writeText(content.enml)
            // Holds the error text passed to onSaveFinish, read after saveNote returns.
            val uploadError = arrayOfNulls<String>(1)
            val resources = content.resources.mapTo(ArrayList(content.resources.size)) { sourceResource ->
                DraftResource(
                    Uri.fromFile(sourceResource.file),
                    EdamEncoder.hexToBytes(sourceResource.hash),
                    sourceResource.mime,
                    sourceResource.length,
                ).apply {
                    mFileName = sourceResource.fileName
                    mNoteGuid = content.guid
                }
            }
            // Supplies the editor with the resource list, the cache ENML file and the replacement
            // title, usn and notebook; tags are left null.
            val callback = object : NoteDraftSource() {
                override fun getResources(): List<DraftResource> = resources

                override fun getTags(): List<String>? = null

                override fun onSaveFinish(errorText: String?, callerNote: String?, runOnBackground: Boolean) {
                    uploadError[0] = errorText
                }

                override fun getSourceENMLUri(): Uri = Uri.fromFile(replacementContentFile)

                override fun getMetaInfo(meta: MetaInfo) {
                    val replaceMeta = NativeHistoryReplaceMeta(
                        title = content.title.orEmpty(),
                        usn = local.usn,
                        notebookGuid = local.notebookGuid.takeIf { it.isNotEmpty() },
                    )
                    meta.setTitle(replaceMeta.title)
                    meta.setUsn(replaceMeta.usn)
                    replaceMeta.notebookGuid?.let { notebook -> meta.setNotebook(notebook, false) }
                }
            }
            val writeResult = WriteResult()
            val editor = DraftNoteEditor(
                context,
                content.guid,
                local.notebookGuid,
                false,
                callback,
                account,
                local.usn,
            )
            // Recorded before saving so the catch block can shut the editor down if saveNote or a
            // later check throws.
            editorForRecovery = editor
            // Saved on this thread; the editor is closed once the save has run.
            editor.saveNote(false, true, writeResult, false)
            val uploadErrorMessage = uploadError[0]
            // A non-empty upload error fails the whole write even when the save listener reported
            // success.
            if (!uploadErrorMessage.isNullOrEmpty()) error(uploadErrorMessage)
            // Fails when no listener callback ran, or when isWriteSuccessful rejects the state
            // code, message and failed-resource count.
            if (!writeResult.called || !VelviTraManager.isWriteSuccessful(writeResult.code, writeResult.errorMessage, writeResult.failedCount)) {
                error("history write incomplete: code=${writeResult.code}, failedResources=${writeResult.failedCount}")
            }
            // Promotion runs only after the save is confirmed. Backups are deleted last, so a
            // failed copy still leaves them in place for restore.
            promoteDraftContent(account, content.guid)
            backup.deleteBackups()
        } catch (cause: Exception) {
            try {
                // Errors from shutdown are ignored so the backup restore below still runs.
                editorForRecovery?.shutdown()
            } catch (ignored: Exception) {
            }
            // Restores the prior state, then rethrows the original exception. An exception thrown
            // by restore itself propagates in its place.
            backup.restore()
            throw cause
        } finally {
            // Runs on success and on failure, removing the temporary ENML copy.
            if (replacementContentFile.exists()) {
                replacementContentFile.delete()
            }
        }
    }
}
