/*
 * Collects two result maps from an async task and, once it completes, moves each collected note
 * out of its space and then passes the second map to the fragment's move-intent handling. onNext
 * may run several times, and each pair is merged into the maps so that onComplete sees their
 * union. Keys of the first map are logged and sent as note ids, and values supply the first
 * argument of moveNoteOutOfSpace.
 */
package com.evernote.ui

import android.content.Intent
import com.evernote.task.util.TaskAsyncCallback
import com.obnevio.velvitra.request.VelvitraRequests
import java.util.HashMap

internal class MoveNotesFromSpaceTask(
    private val fragment: NoteListFragment,
    private val primaryResults: HashMap<Any?, Any?>,
    private val secondaryResults: HashMap<Any?, Any?>,
    private val intent: Intent?
) : TaskAsyncCallback<Pair<*, *>>() {
    public override fun onComplete() {
        // Without an intent no note is moved, but handleMoveIntent is still called with the null
        // intent.
        if (intent != null) {
            val notebookGuid = intent.getStringExtra("EXTRA_NB_GUID")
            // The loop iterates a copy of primaryResults, and that same copy goes to every
            // per-note callback together with the one shared movedNotes map.
            val pendingNotes = HashMap<Any?, Any?>(primaryResults)
            val movedNotes = HashMap<Any?, Any?>()
            NoteListFragment.LOG.info(
                "coop_space: start to move note from co_space to personal notebook. ",
                null
            )
            for (entry in pendingNotes.entries) {
                NoteListFragment.LOG.info(
                    "coop_space: start to move note from co_space to personal notebook. noteId : " + (entry.key as String),
                    null
                )
                // Create the shared request instance on first use
                if (VelvitraRequests.getInstance() == null) {
                    synchronized(VelvitraRequests::class.java) {
                        VelvitraRequests.setInstance(VelvitraRequests())
                    }
                }
                val requests = VelvitraRequests.getInstance()!!
                // Every note in the loop targets the same notebook guid read from the intent
                // extra, which may be null.
                requests.moveNoteOutOfSpace(
                    entry.value.toString(), notebookGuid, entry.key.toString(),
                    VelviTraMoveFromVelviTraCallback(fragment, movedNotes, entry, pendingNotes)
                )
            }
        }
        fragment.handleMoveIntent(
            intent, secondaryResults as Map<Int, String>
        )
    }

    public override fun onNext(pair: Pair<*, *>) {
        // putAll means a later pair overwrites an earlier entry with the same key, so each key
        // keeps only its last value.
        primaryResults.putAll(pair.first as Map<Any?, Any?>)
        secondaryResults.putAll(pair.second as Map<Any?, Any?>)
    }
}
