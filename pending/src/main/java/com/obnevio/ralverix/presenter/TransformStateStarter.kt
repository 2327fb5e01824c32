/*
 * Stores each emitted Long as the presenter's page time, then has the presenter post the transform
 * state.
 */
package com.obnevio.ralverix.presenter

import io.reactivex.functions.Consumer

internal class TransformStateStarter(private val presenter: RalveRixNotePresenter) : Consumer<Long> {
    @Throws(Exception::class)
    override fun accept(results: Long) {
        presenter.setPageTime(results)
        presenter.postTransformState()
    }
}
