/*
 * Collects notes to delete in two maps as paired maps arrive through onNext: one map for a
 * shared-space service and one for local notes. The deletions are issued only once the stream
 * completes. Each shared-space entry becomes its own service request. Local entries are deleted
 * together in one background task and then announced on the event bus.
 */
package com.evernote.ui

import com.obnevio.rxbus.RxBus
import com.evernote.asynctask.DeleteNotesAsyncTask
import com.evernote.task.util.TaskAsyncCallback
import com.evernote.util.StringUtils2
import com.obnevio.velvitra.request.VelvitraRequests
import com.obnevio.everheadset.bean.RxDeleteNotes
import java.util.ArrayList
import java.util.HashMap

internal class NoteDeleteSubscriber(
    private val fragment: NoteListFragment,
    private val velviTraNotes: HashMap<Any?, Any?>,
    private val localNotes: HashMap<Any?, Any?>
) :
    TaskAsyncCallback<Any?>() {
    /**
     * The two branches are independent, so a batch holding both kinds of notes triggers both
     * deletions.
     */
    override fun onComplete() {
        if (this.velviTraNotes.size > 0) {
            val noteListFragment = this.fragment
            val notes = this.velviTraNotes
            NoteListFragment.LOG.info("coop_space: start to delete note from co_space. ", null)
            val hashMap = HashMap<Any, Any>()
            for (map in notes.entries) {
                // An entry is sent only when both its key and value are non-empty. The value
                // becomes the first argument of deleteNotes and the key becomes the single-element
                // note array. Both must be CharSequence, or the cast throws.
                if (map != null && !StringUtils2.isEmpty(map.value as CharSequence?) && !StringUtils2.isEmpty(
                        map.key as CharSequence?
                    )
                ) {
                    // Creates the shared VelvitraRequests instance on first use.
                    if (VelvitraRequests.getInstance() == null) {
                        synchronized(VelvitraRequests::class.java) {
                            VelvitraRequests.setInstance(
                                VelvitraRequests()
                            )
                        }
                    }
                    // Each request's callback receives the entry, the full map and one HashMap
                    // created before the loop, which is shared by every callback in this batch.
                    val requests = VelvitraRequests.getInstance()!!
                    requests.deleteNotes(
                        map.value as String,
                        arrayOf(map.key as String),
                        VelviTraDeleteCallback(noteListFragment, hashMap, map, notes)
                    )
                }
            }
        }

        if (this.localNotes.size > 0) {
            val noteListFragment = this.fragment
            val arrayList = ArrayList(this.localNotes.values) as ArrayList<String>
            DeleteNotesAsyncTask(
                noteListFragment,
                noteListFragment.account,
                arrayList,
                noteListFragment.isLinked
            ).executeMultiNoteTask()
            // A fresh copy of the list is posted, so bus subscribers do not hold the same list
            // that was handed to the delete task.
            RxBus.getDefault().post(RxDeleteNotes(ArrayList(arrayList)))
        }
    }

    /**
     * Each emission must be a Pair of two maps. Because putAll is used, a key seen again
     * overwrites its earlier value; for example, a second emission containing key "a" replaces the
     * first "a" entry.
     */
    override fun onNext(obj: Any?) {
        val pair = obj as kotlin.Pair<*, *>
        this.velviTraNotes.putAll(pair.first as Map<out Any?, Any?>)
        this.localNotes.putAll(pair.second as Map<out Any?, Any?>)
    }
}
