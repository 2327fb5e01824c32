package com.evernote.ui.note.history

import com.evernote.client.EvernoteService
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

/**
 * Reads the account's uploaded size from the server's sync state (as
 * CeNoteFragment.recoveryNoteWithSnapshot does) and emits it once. A failed request is emitted
 * as the error.
 */
class VersionSyncSubscriber(private val fragment: VersionDetailFragment) : ObservableOnSubscribe<Long> {

    override fun subscribe(emitter: ObservableEmitter<Long>) {
        val session = EvernoteService.getSession(fragment.getContext(), fragment.getAccount().getInfo())
        val uploaded = session.getSyncConnection().getNoteStore()
            .getSyncState(session.getAuthenticationToken())
            .getUploaded()
        emitter.onNext(uploaded)
        emitter.onComplete()
    }
}
