package callbacks

import com.evernote.ui.note.CeNoteFragment

/**
 * An action a dialog runs for its fragment once it is done; kind 1 (the note history paywall's
 * pending action) opens the note's history on a CeNoteFragment target when the account has it.
 */
class FragmentRunnable(private val target: Any, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            1 -> CeNoteFragment.openHistoryIfEnabled(target as CeNoteFragment)
        }
    }
}
