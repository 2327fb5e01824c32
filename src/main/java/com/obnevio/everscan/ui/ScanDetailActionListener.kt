/*
 * Handles a click by running one of four scan-detail actions, chosen by the actionId given at
 * construction: open a rename dialog, request a sync, or open the vocabulary or audio list screen.
 * Every branch casts owner to ScanDetailFragment, so owner must be one. An actionId other than the
 * four constants makes the click do nothing.
 */
package com.obnevio.everscan.ui

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.obnevio.R
import com.obnevio.everscan.ScanEventTracker
import com.obnevio.everscan.audiolist.AudioListActivity
import com.obnevio.everscan.ui.vocabulary.VocabularyActivity

class ScanDetailActionListener(
        private val actionId: Int,
        private val owner: Any
) : View.OnClickListener {
    companion object {
        /**
         * The actionId passed to the constructor must be one of these values, and each listener
         * instance serves only that one action.
         */
        const val RENAME_ACTION = 0
        const val SYNC_ACTION = 1
        const val VOCAB_ACTION = 2
        const val AUDIO_ACTION = 3
    }

    override fun onClick(v: View) {
        when (actionId) {
            RENAME_ACTION -> {
                (owner as ScanDetailFragment).run {
                    val root = LayoutInflater
                            .from(mActivity)
                            .inflate(R.layout.everscan_rename_dialog, null)
                    val editView = root.findViewById<EditText>(R.id.everscan_edit_name)
                    val errorView = root.findViewById<TextView>(R.id.everscan_name_error)
                    editView.addTextChangedListener(HintTextWatcher(errorView))

                    // The save and cancel buttons each get their own listener bound to this
                    // fragment. The save listener also receives the inflated root that holds the
                    // name field.
                    ENAlertDialogBuilder(mActivity).setView(root)
                            .setTitle(R.string.everscan_detail_rename)
                            .setPositiveButton(R.string.save, RenameDialogClickListener(this, root))
                            .setNegativeButton(R.string.cancel, RenameCancelClickListener(this))
                            .create().show()
                }
                // No second cast is needed here because the earlier cast smart-casts owner, a
                // private val, to ScanDetailFragment. The event is logged when the dialog opens,
                // before any save.
                ScanEventTracker.trackScanDetail(owner, "change_name")
            }
            // This is the only branch that sends no tracking event.
            SYNC_ACTION -> {
                (owner as ScanDetailFragment).run { onSyncButtonClick() }
            }
            VOCAB_ACTION -> {
                ScanEventTracker.trackScanDetail(owner as ScanDetailFragment, "vocab_list")
                v.context.startActivity(Intent(v.context, VocabularyActivity::class.java))
            }
            AUDIO_ACTION -> {
                ScanEventTracker.trackScanDetail(owner as ScanDetailFragment, "audio_file")
                v.context.startActivity(Intent(v.context, AudioListActivity::class.java))
            }
        }
    }
}
