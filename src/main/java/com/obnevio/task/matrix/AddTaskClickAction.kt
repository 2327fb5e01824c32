/*
 * Starts task creation from the matrix with the current time and the active filter's key and
 * title, logging both the click and the shown screen.
 */
package com.obnevio.task.matrix

import android.content.Intent
import app.util2.DateUtils2
import com.evernote.task.ui.activity.TaskInputActivity
import com.obnevio.task.matrix.helper.trackEvent

/**
 * Add task click -> open TaskInputActivity and track.
 */
internal class AddTaskClickAction(
    private val fragment: MatrixFragment
) : () -> Unit {

    override fun invoke() {
        // Logged first, so the click counts even if building or launching the intent fails.
        trackEvent("priority", "add_click", "", 0)
        val intent: Intent = TaskInputActivity.createIntent(
            fragment.context,
            DateUtils2.now(),
            fragment.viewModel.filterKey,
            fragment.viewModel.filterTitle,
            "priority"
        )
        fragment.startActivityLauncher.launch(intent)
        trackEvent("priority", "task_create_show", "")
    }
}
