package com.evernote.messaging.sharing

import android.content.Intent
import android.os.Handler
import androidx.fragment.app.Fragment
import com.evernote.client.Account2
import com.evernote.messaging.MessageThreadActivity
import com.evernote.messaging.SharedWithMeItem
import com.evernote.publicinterface.EvernoteLinks
import com.evernote.ui.helper.URIBrokerActivity
import com.evernote.ui.phone.DrawerNoteListActivity
import logging2.Logger2
import java.util.Collections

/**
 * Opens the notes and notebooks others shared with the user, from a list of shared items. A guid being opened is
 * remembered until its screen is started, so repeated taps meanwhile are ignored. With [reloadOnOpen] the opened
 * screen replaces one already showing the item, so that it loads it again.
 */
class SharedItemSender(
    private val account: Account2,
    private val fragment: Fragment,
    private val handler: Handler,
    private val reloadOnOpen: Boolean
) {
    private val openingGuids: MutableSet<String> = Collections.synchronizedSet(HashSet())

    /** Opens a shared note through the app's note links, as a tap on its link would. */
    fun sendNote(noteRef: EvernoteLinks.NoteLinkInfo, threadId: Long) {
        val guid = noteRef.guid ?: return
        if (!openingGuids.add(guid)) {
            LOG.warn("viewNote: already attempting to open, ignore", null)
            return
        }
        LOG.info("viewNote: $guid", null)
        handler.post {
            try {
                val context = fragment.activity ?: return@post
                val userId = if (noteRef.userId != 0) noteRef.userId else account.getUserId()
                val shardId = noteRef.shardId ?: account.getAccountInfo().getShardId()
                val uri = EvernoteLinks.buildNoteViewUri(guid, null, userId.toString(), shardId)
                val intent = Intent(Intent.ACTION_VIEW, uri, context, URIBrokerActivity::class.java)
                    .putExtra("EXTRA_LAUNCHED_FROM_EVERNOTE", true)
                    .putExtra("ExtraThreadId", threadId)
                start(intent)
            } finally {
                openingGuids.remove(guid)
            }
        }
    }

    /**
     * Opens a shared notebook: the note list of the joined notebook, or, before the user joined it, the message
     * thread it was shared in (where it can be joined).
     */
    fun sendNotebook(item: SharedWithMeItem, threadId: Long) {
        val guid = item.guid
        if (!openingGuids.add(guid)) {
            LOG.warn("viewNotebook: already attempting to open, ignore", null)
            return
        }
        LOG.info("viewNotebook: $guid", null)
        Thread {
            var linked: Pair<String, String?>? = null
            try {
                account.getDatabaseHelper().readableDatabase.rawQuery(
                    "SELECT guid, share_name FROM remote_notebooks WHERE notebook_guid=? LIMIT 1", arrayOf(guid)
                ).use { cursor ->
                    if (cursor.moveToFirst()) {
                        linked = cursor.getString(0) to cursor.getString(1)
                    }
                }
            } catch (e: Exception) {
                LOG.error("viewNotebook: lookup failed", e)
            }
            handler.post {
                try {
                    val context = fragment.activity ?: return@post
                    val joined = linked
                    val intent = if (joined != null) {
                        Intent(context, DrawerNoteListActivity::class.java)
                            .putExtra("NAME", joined.second ?: item.title)
                            .putExtra("KEY", joined.first)
                            .putExtra("FILTER_BY", 2)
                            .putExtra("LINKED_NB", joined.first)
                            .putExtra("FRAGMENT_ID", 2100)
                    } else {
                        Intent(context, MessageThreadActivity::class.java)
                    }
                    start(intent.putExtra("ExtraThreadId", threadId))
                } finally {
                    openingGuids.remove(guid)
                }
            }
        }.start()
    }

    private fun start(intent: Intent) {
        if (reloadOnOpen) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
        if (fragment.isAdded) {
            fragment.startActivity(intent)
        }
    }

    companion object {
        private val LOG = Logger2.forClass(SharedItemSender::class.java)
    }
}
