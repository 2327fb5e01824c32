package noteupdate

import android.content.Intent
import app.ext.sendAppBroadcast
import com.evernote.Evernote
import com.evernote.client.Account2

/**
 * Told when a note's row is rewritten outside its editor (NoteListFragment's reminder reordering):
 * sends NOTE_UPDATED_INTERNAL with the note's guid, which the note list (its adapter's
 * dispatchAction) and an open editor of that note (CeNoteFragment reloads it) listen for.
 */
object EvernoteDatabaseUpdateHelper {

    @JvmStatic
    fun onNoteChanged(account: Account2, guid: String, isLinked: Boolean) {
        val intent = Intent("com.obnevio.action.NOTE_UPDATED_INTERNAL")
            .putExtra("guid", guid)
            .putExtra("is_linked", isLinked)
            .putExtra("user_id", account.userId)
        Evernote.getAppContext().sendAppBroadcast(intent)
    }
}
