/*
 * When the draft save completes, resolves the deferred with the clip info string, waking its
 * awaiter, then enqueues WebClipperService work for the account.
 */
package com.obnevio.clipper

import com.evernote.client.Account2
import com.evernote.clipper.WebClipperService
import com.evernote.note.composer.draft.DraftSaver
import kotlinx.coroutines.CompletableDeferred

class MitaNoUploadCallback(
    private val finishDeferred: CompletableDeferred<String>,
    private val clipinfo: String,
    private val account: Account2
) : DraftSaver.SaveCallback {
    override fun onComplete() {
        finishDeferred.complete(clipinfo)
        WebClipperService.enqueue(account)
    }
}
