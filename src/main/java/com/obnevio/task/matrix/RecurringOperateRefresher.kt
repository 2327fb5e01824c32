package com.obnevio.task.matrix

import com.evernote.task.ui.presenter.TaskOperateResult

/**
 * Refreshes the matrix data after a TaskSavePresenter operation.
 */
internal class RecurringOperateRefresher(
    private val model: MatrixViewModel
) : (TaskOperateResult) -> Unit {

    override fun invoke(result: TaskOperateResult) {
        // The result is ignored; every outcome reloads the whole matrix.
        model.refreshData()
    }
}
