/*
 * Turns attach, visibility and finish signals into callbacks that fire only on transitions. The
 * tracker is active while attached, visible and not finished, and onShow or onClose runs only when
 * that changes. start fires onFirstShow once and marks the view attached. tryFinish ends tracking
 * for good, closing if active and calling onHide only after a start.
 */
package com.evernote.ui.note.nativehistory

class NativeHistoryVisibilityTracker(
    private val onFirstShow: () -> Unit,
    private val onHide: () -> Unit,
    private val onShow: () -> Unit,
    private val onClose: () -> Unit
) {
    private var attached = false

    private var visible = false

    private var active = false

    private var started = false

    private var finished = false

    private fun updateActive() {
        val next = attached && visible && !finished
        if (next == active) return
        active = next
        if (next) onShow.invoke() else onClose.invoke()
    }

    fun tryFinish(): Boolean {
        if (finished) return false
        finished = true
        updateActive()
        if (started) onHide.invoke()
        return true
    }

    fun setHidden() {
        visible = false
        updateActive()
    }

    fun setDetached() {
        if (finished) return
        attached = false
        updateActive()
    }

    fun setVisible() {
        visible = true
        updateActive()
    }

    fun setAttached() {
        if (finished) return
        attached = true
        updateActive()
    }

    /**
     * If setVisible came first, start fires onFirstShow and then onShow; otherwise onShow waits
     * for setVisible.
     */
    fun start() {
        if (started || finished) return
        started = true
        attached = true
        onFirstShow.invoke()
        updateActive()
    }
}
