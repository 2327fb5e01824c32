/*
 * Emits, once, the number that GraphDataProvider.getNoteCountByNotebook returns for the given
 * notebook id in the current account, then completes; getNoteBookCount adds a fallback of 0.
 */
package com.obnevio.jalnolix.query

import com.evernote.util.AccountUtils
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

/**
 * 根据notebookId获取Node数量
 */
class NoteBookQuery(private val noteBookId: String): ObservableOnSubscribe<Int> {
    override fun subscribe(emitter: ObservableEmitter<Int>) {
        val account = AccountUtils.accountManager().account
        val noteNumber = GraphDataProvider(account)
            .getNoteCountByNotebook(noteBookId)
        emitter.onNext(noteNumber)
        emitter.onComplete()
    }
}
