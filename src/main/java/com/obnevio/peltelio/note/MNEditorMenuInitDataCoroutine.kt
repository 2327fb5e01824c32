/*
 * Sets which entries of an editor menu dialog are visible for one note. It checks on the IO
 * dispatcher whether the note is active for the current account and switches to Main for every
 * view change. An active note shows exactly one of create or remove shortcut and hides expunge and
 * restore. An inactive note hides copy link, search, both shortcut entries and delete. In both
 * cases the reai entry follows a dialog argument.
 */
package com.obnevio.peltelio.note

import android.view.View
import com.evernote.client.NoteGuidResolver
import com.evernote.util.AccountUtils
import com.evernote.android.room.types.ItemType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal final class MNEditorMenuInitDataCoroutine(
    private val dialog: MNEditorMenuDialog,
    private val noteGuid: String,
    private val isLinked: Boolean
) {
    suspend fun invokeSuspend() {
        val isNoteActive = withContext(Dispatchers.IO) {
            NoteGuidResolver.isNoteActiveForAccount(AccountUtils.accountManager().getAccount(), noteGuid, isLinked)
        }
        if (isNoteActive) {
            // The key is the note item type's value, an underscore and the guid. It is read on the
            // calling dispatcher, not IO.
            val exists = AccountUtils.accountManager().getAccount().getSettingsProvider().getShortcuts()
                .containsKey(ItemType.NOTE.value + "_" + noteGuid)
            withContext(Dispatchers.Main) {
                val binding = MNEditorMenuDialog.bindingOf(dialog)
                // Create and remove shortcut are always set to opposite states, so exactly one of
                // them shows.
                binding.createShortcut.visibility = if (!exists) View.VISIBLE else View.GONE
                binding.removeShortcut.visibility = if (!exists) View.GONE else View.VISIBLE
                binding.expungeNote.visibility = View.GONE
                binding.restoreNote.visibility = View.GONE
                Unit
            }
        } else {
            // Inactive notes get none of the note actions
            withContext(Dispatchers.Main) {
                val binding2 = MNEditorMenuDialog.bindingOf(dialog)
                binding2.copyNoteLink.visibility = View.GONE
                binding2.searchInNote.visibility = View.GONE
                binding2.createShortcut.visibility = View.GONE
                binding2.removeShortcut.visibility = View.GONE
                binding2.delete.visibility = View.GONE
                Unit
            }
        }
        // A missing arguments bundle or key counts as false and hides the reai entry.
        val showReai = dialog.arguments?.getBoolean("extra_show_reai") ?: false
        withContext(Dispatchers.Main) {
            MNEditorMenuDialog.bindingOf(dialog).reai.visibility = if (showReai) View.VISIBLE else View.GONE
            Unit
        }
    }
}
