package com.evernote.task.ui.presenter

/**
 * Each lifecycle-named call forwards to exactly one presenter method and keeps no state.
 */
class ActionDelegate(private val presenter: TaskGuidePresenter) {

    fun start() {
        presenter.dispose()
    }

    fun resume() {
        presenter.bindClicks()
    }

    fun stop() {
        presenter.showGuideIfNeeded()
    }

    /** TaskFragment's names: init binds the clicks, showGuide shows the first-use guide, destroy releases. */
    fun init() = presenter.bindClicks()

    fun showGuide() = presenter.showGuideIfNeeded()

    fun destroy() = presenter.dispose()
}
