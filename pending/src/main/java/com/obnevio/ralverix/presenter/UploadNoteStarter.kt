/*
 * Stores each emitted Long as the presenter's page time, then has the presenter upload the note
 * data.
 */
package com.obnevio.ralverix.presenter

import io.reactivex.functions.Consumer

internal class UploadNoteStarter(private val presenter: RalveRixNotePresenter) : Consumer<Long> {
    @Throws(Exception::class)
    override fun accept(results: Long) {
        presenter.setPageTime(results)
        presenter.uploadNoteData()
    }
}
