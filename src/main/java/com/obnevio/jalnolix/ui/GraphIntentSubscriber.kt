/*
 * Subscribing builds the current account's view-note intent for noteGuid and adds
 * FLAG_ACTIVITY_CLEAR_TOP, so an existing target activity is reused and the activities above it
 * are closed. It then emits the intent once and completes.
 */
package com.obnevio.jalnolix.ui

import android.content.Intent
import com.evernote.util.AccountUtils
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class GraphIntentSubscriber constructor(val noteGuid: String?) :
    ObservableOnSubscribe<Intent> {

    override fun subscribe(emitter: ObservableEmitter<Intent>) {
        val intent =
            AccountUtils.accountManager().getAccount().noteHelper().getViewNoteIntent(noteGuid, true)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        emitter.onNext(intent)
        emitter.onComplete()
    }
}
