/*
 * Turns a note URI into a note view URI for the current account and opens the note activity with
 * it. doInBackground reads the fourth path segment and looks up its notebook guid, first as the
 * fragment's own kind of note and then as the other kind. If neither lookup finds a guid, it
 * returns the input URI. onPostExecute clears the progress indicator and starts the activity class
 * given by FeatureFlags.
 */
package com.evernote.ui

import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.text.TextUtils
import com.evernote.publicinterface.EvernoteLinks
import flags.FeatureFlags

internal class NoteViewUriResolveTask(fragment: NoteViewFragment) :
    AsyncTask<Uri?, Void?, Uri?>() {
    private val fragment: NoteViewFragment = fragment
    override fun onPreExecute() {
        if (fragment.isAttachedToActivity()) {
            fragment.setProgressWhenFocused(true)
        }
    }

    override fun doInBackground(vararg params: Uri?): Uri? {
        var shardId: String? = null
        val uri = if (params.size > 0) params[0] else null
        if (uri == null) {
            return null
        }
        val pathSegments = uri.pathSegments
        val isLinkedNote = fragment.isLinked
        try {
            // A path with fewer than four segments throws here; the exception is swallowed and
            // shardId stays null.
            shardId = pathSegments[3]
        } catch (e: Exception) {
            // nothing to do here
        }
        if (shardId != null) {
            try {
                val notebookGuid = if (isLinkedNote) {
                    fragment.account.uiHelper.getLinkedNotebookGuid(
                        shardId
                    )
                } else {
                    fragment.account.uiHelper.getNotebookGuid(
                        shardId, false
                    )
                }
                if (!TextUtils.isEmpty(notebookGuid)) {
                    return EvernoteLinks.buildNoteViewUriForAccount(
                        fragment.account,
                        shardId,
                        if (isLinkedNote) notebookGuid else null
                    )
                }
            } catch (e: Exception) {
                // fall through to the lookup with the other notebook type
            }
        }

        // retry the lookup with the other notebook type
        val isPersonalNote = !isLinkedNote
        try {
            val notebookGuid = if (isPersonalNote) {
                fragment.account.uiHelper.getLinkedNotebookGuid(
                    shardId
                )
            } else {
                fragment.account.uiHelper.getNotebookGuid(
                    shardId, false
                )
            }
            if (!TextUtils.isEmpty(notebookGuid)) {
                return EvernoteLinks.buildNoteViewUriForAccount(
                    fragment.account,
                    shardId,
                    if (isPersonalNote) notebookGuid else null
                )
            }
        } catch (e: Exception) {
        }
        // If neither lookup yields a guid, the original URI is returned unchanged.
        return uri
    }

    override fun onPostExecute(result: Uri?) {
        if (fragment.isAttachedToActivity()) {
            fragment.setProgressWhenFocused(false)
            val intent = Intent()
            intent.setClass(
                fragment.mActivity.applicationContext,
                FeatureFlags.NoteActivityProvider.getActivityClass()
            )
            // A null input URI reaches this point as null data on the intent.
            fragment.startActivity(intent.setData(result))
        }
    }
}
