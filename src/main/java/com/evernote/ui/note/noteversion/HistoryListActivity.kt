/*
 * Hosts the history list fragment for the note whose GUID arrives as the "GUID" intent extra, and
 * relays a chosen version back out. start puts the GUID into the intent, and createFragment copies
 * it into the fragment's arguments. When a child activity started with request code 2 returns
 * RESULT_OK with data, its ENML content, NoteVersion and DraftResource list are posted as one
 * RecoveryEvent on the default RxBus, and this activity then finishes.
 */
package com.evernote.ui.note.noteversion

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.evernote.note.composer.draft.DraftResource
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.note.bean.NoteVersion
import com.evernote.ui.note.bean.RecoveryEvent

class HistoryListActivity : EvernoteFragmentActivity() {

    companion object {
        @JvmStatic
        fun start(context: Activity, guid: String) {
            val intent = Intent(context, HistoryListActivity::class.java)
                .apply { putExtra("GUID", guid) }
            context.startActivity(intent)
        }
    }

    override fun isPinLockable(): Boolean {
        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && null != data) {
            // Results with any other request code, or with a cancelled or empty result, are
            // ignored and the activity stays open.
            if (requestCode == 2) {
                if (logging3.Timber.isLoggable(Log.DEBUG, null)) {
                    logging3.Timber.log(Log.DEBUG, null, null, "##### NoteVersionActivity ....onActivityResult")
                }
                val content = data.getStringExtra("ENML_CONTENT")
                val version = data.getSerializableExtra("NOTE_VERSION") as NoteVersion?
                val resList = data.getSerializableExtra("RESOURCES_LIST") as ArrayList<DraftResource>

                com.obnevio.rxbus.RxBus.getDefault().post(
                    RecoveryEvent(
                        content,
                        version,
                        resList
                    )
                )

                finish()
            }
        }
    }

    override fun createFragment(): EvernoteFragment? {
        // With no GUID extra, no fragment is built and null is returned.
        intent.getStringExtra("GUID")?.let { guid ->
            return HistoryListFragment().apply {
                arguments = Bundle().apply {
                    putString("GUID", guid)
                }
            }
        }
        return null
    }
}
