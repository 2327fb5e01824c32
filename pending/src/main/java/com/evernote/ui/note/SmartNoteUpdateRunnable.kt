/*
 * Decides whether the open note should stay as it is, be marked unchanged or be reloaded from the
 * server. run returns early in four cases: there is no guid, the content class is NO_SMART_UPDATE,
 * the fragment asks to skip, or local changes or flag 25 exist. Otherwise it downloads the server
 * note and compares update sequence numbers, then content hashes. Follow-up UI work is posted
 * through fragment.mHandler.
 */
package com.evernote.ui.note

import android.text.TextUtils
import broadcast.ContentClass
import app.sync.NoteSync
import java.util.Arrays

internal class SmartNoteUpdateRunnable(private val fragment: SingleNoteFragment, private val retryOnFailure: Boolean) : Runnable {
    override fun run() {
        try {
            if (fragment.getNoteGuid() == null) {
                return
            }
            if (TextUtils.equals(fragment.account.noteHelper().getContentClass(fragment.getNoteGuid(), fragment.isLinked), ContentClass.NO_SMART_UPDATE.value())) {
                return
            }
            if (fragment.shouldSkipSmartUpdate()) {
                return
            }
            if (fragment.account.noteHelper().hasLocalChanges(fragment.getNoteGuid(), fragment.isLinked) || fragment.hasFlag(25)) {
                return
            }
            val ossServerNote = NoteSync.getInstance().downloadNote(fragment.account, fragment.getNoteGuid())
            val currentUsn = fragment.account.noteHelper().getUsn(fragment.getNoteGuid(), fragment.isLinked)
            // Equal USNs mean nothing changed, and onNoteUpToDate is then called on the running
            // thread rather than posted.
            val bSameUSN = ossServerNote.getUpdateSequenceNum() == currentUsn
            if (bSameUSN) {
                fragment.onNoteUpToDate()
            } else {
                // Example: server usn 42 against local 40 with equal hashes goes to
                // onServerContentUnchanged, while differing hashes reload the note.
                val bSameContent = Arrays.equals(ossServerNote.contentHash, fragment.getLocalContentHash())
                SingleNoteFragment.LOGGER.debug("smartNoteUpdate: refresh, server usn =" + ossServerNote.getUpdateSequenceNum() + " currentUsn = " + currentUsn + " bSameContent=" + bSameContent, null)
                fragment.mHandler.post(object : Runnable {
                    override fun run() {
                        if (bSameContent) {
                            fragment.onServerContentUnchanged()
                            if (!retryOnFailure) {
                                fragment.onNoteUpToDate()
                            }
                        } else {
                            fragment.reloadNote()
                        }
                    }
                })
            }
        } catch (t: Throwable) {
            SingleNoteFragment.LOGGER.error("smartNoteUpdate: fail", t)
            // Any failure, including the download, is only logged unless retryOnFailure is set,
            // which then posts a full reload.
            if (retryOnFailure) {
                fragment.mHandler.post(object :Runnable{
                    override fun run() {
                        fragment.reloadNote()
                    }
                })
            }
        }
    }
}
