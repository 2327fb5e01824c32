package com.evernote.ui.note.nativehistory

/**
 * Loading state of a history version preview (NativeHistoryPreviewDelegate): the loading view and
 * the give-up timeout follow it. The four callbacks show and hide the loading view, and arm and
 * disarm the timeout. finish() ends loading once: only its first call returns true, so of the
 * success, failure and timeout paths only the first one acts.
 */
internal class UpdateTaskRuleCacheContinuation(
    private val showLoading: () -> Unit,
    private val hideLoading: () -> Unit,
    private val armTimeout: () -> Unit,
    private val disarmTimeout: () -> Unit,
) {
    private var viewCreated = false
    private var loading = false
    private var finished = false
    private var paused = false

    fun onViewCreated() {
        viewCreated = true
        if (loading) {
            showLoading()
        }
    }

    fun onLoadStarted() {
        if (finished || loading) {
            return
        }
        loading = true
        if (viewCreated) {
            showLoading()
        }
        if (!paused) {
            armTimeout()
        }
    }

    /** Rendering of the loaded content begins: the timeout starts again from now. */
    fun onRenderStarted() {
        if (!loading) {
            return
        }
        disarmTimeout()
        if (!paused) {
            armTimeout()
        }
    }

    fun onStart() {
        paused = false
        if (loading) {
            disarmTimeout()
            armTimeout()
        }
    }

    /** No timeout runs while the screen is paused. */
    fun onPause() {
        paused = true
        disarmTimeout()
    }

    fun finish(): Boolean {
        if (finished) {
            return false
        }
        finished = true
        loading = false
        disarmTimeout()
        if (viewCreated) {
            hideLoading()
        }
        return true
    }
}
