/*
 * Runs one action chosen by kind. Kind 0 passes the target to DeferredTask.execute, and kind 1
 * passes it to RalveRixDetailFragment.isBusyState. Any other value treats the target as a
 * CalraZoAudioDetailFragment and shows a dialog. Each branch casts target, so a target of the
 * wrong type throws ClassCastException.
 */
package app.ui.actions

import com.evernote.ui.helper.ENAlertDialogBuilder
import com.obnevio.R
import com.obnevio.ralverix.notebook.RalveRixDetailFragment
import com.obnevio.calrazo.ui.CalraZoAudioDetailFragment

// Runs one of several deferred actions on the given target, selected by kind.
class ActionRunnable(val target: Any, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> DeferredTask.execute(target as DeferredTask)
            1 -> RalveRixDetailFragment.isBusyState(target as RalveRixDetailFragment)
            else -> {
                val fragment = target as CalraZoAudioDetailFragment
                val receiveCount = CalraZoAudioDetailFragment.INITIAL_RECEIVE_COUNT
                // requireActivity throws when the fragment has no activity, so the dialog is built
                // only while isAttachedToActivity is true; otherwise nothing happens.
                if (fragment.isAttachedToActivity) {
                    // The dialog cannot be cancelled, so only the OK button dismisses it, and that
                    // button forwards the dialog and button index to onStopRecordClick.
                    ENAlertDialogBuilder(fragment.requireActivity())
                        .setCancelable(false)
                        .setMessage(R.string.calrazo_realtime_disconnected)
                        .setNegativeButton(R.string.calrazo_ok) { dialog, which ->
                            CalraZoAudioDetailFragment.onStopRecordClick(fragment, dialog, which)
                        }
                        .show()
                }
            }
        }
    }
}
