package callbacks

import com.evernote.ui.note.CeNoteFragment

/**
 * An action a dialog runs for its fragment; kind 1 is the note history paywall's pending action
 * on a CeNoteFragment target: the history opens when the note screen resumes after the upgrade
 * (CE_PENDING_NATIVE_HISTORY_AFTER_PAY).
 */
class FragmentRunnable(private val target: Any, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            1 -> CeNoteFragment.setPendingFlag(target as CeNoteFragment)
        }
    }
}
