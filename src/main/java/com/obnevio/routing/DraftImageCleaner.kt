/*
 * Runs when a draft save completes and deletes that draft's "temp_images" folder, chosen by
 * account and tempGuid. It then logs that the note was created.
 */
package com.obnevio.routing

import com.evernote.client.Account2
import com.evernote.note.composer.draft.DraftSaver
import logging3.Timber as Logger
import app.util3.AppUtils
import java.io.File

class DraftImageCleaner(val account: Account2, val tempGuid: String) : DraftSaver.SaveCallback {
    override fun onComplete() {
        var path: String? = AppUtils.getDraftFolder(account.fileHelper, tempGuid, "temp_images",
                account)
        try {
            if (path != null) {
                val draftFolder = File(path)
                // isDirectory already implies exists; a missing folder or a plain file at the path
                // is left untouched.
                if (draftFolder.isDirectory && draftFolder.exists()) {
                    // list() returns null on an I/O error, in which case only the folder delete
                    // below is attempted.
                    val files = draftFolder.list()
                    if (files != null) {
                        for (name in files) {
                            val file = File(draftFolder, name)
                            if (Logger.isLoggable(4, null)) {
                                Logger.log(4, null, null, "deleting $file")
                            }
                            file.delete()
                        }
                    }
                    // A directory delete succeeds only when it is empty, so it depends on every
                    // entry above having been removed; neither delete throws on failure.
                    draftFolder.delete()
                    if (Logger.isLoggable(4, null)) {
                        Logger.log(4, null, null, "draft image folder " + draftFolder + " gets cleaned successfully.")
                    }
                }
            }
        } catch (e: Exception) {
            // Any exception is logged, and the "create note success" message below is still
            // written.
            Logger.log(6, null, e, null)
        }
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "create note success")
        }
    }

}
