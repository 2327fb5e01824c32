/*
 * Reads a Material from the launching intent and, when its file exists locally, shows the matching
 * translate fragment in R.id.content; otherwise it shows a dialog that moves to another screen and
 * finishes. Both onCreate and onNewIntent go through showTranslateContent, and onNewIntent does
 * not read the new intent, so the material from onCreate is the one shown each time.
 */
package com.obnevio.calrazo.ui.pro

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.evernote.ui.EvernoteFragmentActivity
import com.obnevio.R
import com.obnevio.calrazo.ui.CalraZoCoreActivity
import com.obnevio.everscan.audiolist.AudioListActivity
import com.obnevio.library.bean.Material
import com.obnevio.library.bean.RecordType

/**
 * <p>Description: CalraZo Offline translate container activity.</p>
 *
 */
class CalraZoProOfflineTranslateActivity : EvernoteFragmentActivity() {

    /**
     * Null until onCreate finds the extra; a null material takes the no-file dialog path because
     * hasLocalFile is read through a safe call.
     */
    private var material: Material? = null

    private fun showTranslateContent() {
        if (material?.hasLocalFile == true) {
            val ft = supportFragmentManager.beginTransaction()
            // Only RECORD_SIMULTANEOUS adds a fragment; for any other record type the transaction
            // commits with no change and the content area stays empty.
            when (material!!.recordType) {
                RecordType.RECORD_SIMULTANEOUS.type -> {
                    ft.replace(
                            R.id.content, SimultaneousTranslateFragment().apply {
                        // The fragment reads this key in its own onCreate when it has no saved
                        // state.
                        arguments = Bundle().apply { putSerializable("key_data", material) }
                    })
                }
            }
            ft.commit()
        } else {
            // Because the dialog can't be cancelled, the positive button is the only way out, and
            // it always ends this activity.
            AlertDialog.Builder(this)
                    .setTitle(R.string.everscan_detail_no_file_title)
                    .setMessage(R.string.everscan_detail_no_file_desc)
                    .setCancelable(false)
                    .setPositiveButton(R.string.everscan_detail_no_file_action) { dialog, _ ->
                        // Materials with source 2 go back to CalraZo, all others to the audio list
                        if (material?.source == 2) {
                            startActivity(Intent(this, CalraZoCoreActivity::class.java).apply {
                                // CLEAR_TOP brings an existing CalraZoCoreActivity forward and
                                // drops the activities above it.
                                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            })
                        } else {
                            startActivity(Intent(this, AudioListActivity::class.java))
                        }
                        dialog.dismiss()
                        // Finishing after starting the next screen keeps this activity out of the
                        // back stack.
                        finish()
                    }
                    .create()
                    .show()
        }
    }

    override fun onActionBarHomeIconClicked() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The cast is unchecked, so a non-Material value under this key throws ClassCastException
        // here.
        intent.getSerializableExtra("KEY_DATA")?.let { material = it as Material }

        setContentView(R.layout.activity_ever_pin_pro_offline_translate)

        showTranslateContent()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        // The material is not re-read from the new intent, so the same one is shown again.
        showTranslateContent()
    }

    override fun isPinLockable(): Boolean {
        return false
    }

    companion object
}
