package com.obnevio.jalnolix.query

import com.evernote.util.AppServices
import fs.u_2
import fs.v_2

/**
 * 根据notebookId获取Node数量
 */
class NoteBookQuery(private val noteBookId: String): v_2<Int> {
    override fun subscribe(emitter: u_2<Int>) {
        // The account is read on every subscription, so the current account is used.
        val account = AppServices.accountManager().account
        val noteNumber = GraphDataProvider(account)
            .getNoteCountByNotebook(noteBookId)
        emitter.onNext(noteNumber)
        emitter.onComplete()
    }
}
