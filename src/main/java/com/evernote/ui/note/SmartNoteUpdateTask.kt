/*
 * Checks in the background whether the server has a newer copy of the open note and posts the
 * matching UI update to the fragment's handler. Local or unsaved changes stop the check, so they
 * are not replaced. Equal update sequence numbers mean the note is up to date. Otherwise, content
 * hashes decide between refreshing the info and reloading the note.
 */
package com.evernote.ui.note

import com.evernote.service.edit.lock.client.RemoteNoteFetcher
import java.util.Arrays

internal class SmartNoteUpdateTask(val fragment: SingleNoteFragment,
                                   val refreshOnFailure: Boolean) : Runnable {
    override fun run() {
        try {
            if (fragment.getNoteGuid() == null) {
                return
            }

            // Any local or unsaved change ends the check without an update.
            if (fragment.account.noteHelper().hasLocalChanges(fragment.getNoteGuid(), fragment.isLinkedFlag) || fragment.hasUnsavedChanges(25)) {
                return
            }

            var serverNote = RemoteNoteFetcher.getInstance().fetchNote(fragment.account, fragment.getNoteGuid())
            var localUsn = fragment.account.noteHelper().getUsn(fragment.getNoteGuid(), fragment.isLinkedFlag)

            // Here onNoteUpToDate is called on this task's thread and is not posted to the
            // handler.
            if (serverNote.updateSequenceNum == localUsn) {
                fragment.onNoteUpToDate()
                return
            }

            // check the content hash
            var bSameContent = Arrays.equals(serverNote.contentHash, fragment.getNoteHash())

            SingleNoteFragment.LOGGER.debug("smartNoteUpdate: refresh, server usn =" + serverNote.updateSequenceNum + " currentUsn = " + localUsn + " bSameContent=" + bSameContent, null)
            fragment.mHandler.post(SmartNoteUpdateRefresh(this, bSameContent))
        } catch (t: Throwable) {
            SingleNoteFragment.LOGGER.error("smartNoteUpdate: fail", t)
            if (refreshOnFailure) {
                fragment.mHandler.post(SmartNoteUpdateFallback(this))
            }
        }
    }
}
