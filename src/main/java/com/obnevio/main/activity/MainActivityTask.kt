/*
 * A Runnable whose type code selects both the action and what the target must be. Type 0 shows a
 * location-permission dialog on a MainActivity, and type 1 calls the listener of a
 * RelationDoubleNoteFragment. Any other value tells a RecordingViewModel that its maximum duration
 * was reached. The target is cast without a check, so a mismatched target throws
 * ClassCastException when run.
 */
package com.obnevio.main.activity

import com.evernote.ui.helper.ENAlertDialogBuilder
import com.obnevio.R
import com.obnevio.ralverix.notebook.DialogClickHandler
import com.obnevio.jalnolix.ui.BaseGraphDialogFragment
import com.obnevio.jalnolix.ui.RelationDoubleNoteFragment
import com.obnevio.record.ui.RecordingViewModel

class MainActivityTask(val target: Any, val type: Int) : Runnable {

    override fun run() {
        when (type) {
            // 定位权限提示对话框
            0 -> {
                val activity = target as MainActivity
                ENAlertDialogBuilder(activity)
                    .setCancelable(true)
                    .setTitle(R.string.ever_buds_location_permission)
                    .setMessage(R.string.ever_buds_location_permission_content)
                    .setPositiveButton(R.string.ever_buds_settings, DialogClickHandler(activity, 1))
                    .setNegativeButton(R.string.cancel, DismissDialogListener.INSTANCE)
                    .show()
            }
            1 -> {
                val dialogFragment: BaseGraphDialogFragment = target as RelationDoubleNoteFragment
                // Does nothing when the fragment has no listener set.
                dialogFragment.listener?.onAction()
            }

            else -> {
                val viewModel = target as RecordingViewModel
                viewModel.onMaxDurationReached()
            }
        }
    }
}
