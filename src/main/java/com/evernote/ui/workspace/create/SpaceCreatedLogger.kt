/*
 * State callback that records a space-created success event on the presenter's tracker on each
 * call, ignoring the state passed in.
 */
package com.evernote.ui.workspace.create

internal class SpaceCreatedLogger(
    private val presenter: CreateWorkspacePresenter
) : (CreateWorkspaceState) -> Unit {
    override fun invoke(state: CreateWorkspaceState) {
        presenter.tracker.trackEvent(
            "space-created",
            "success",
            "1"
        )
    }
}
