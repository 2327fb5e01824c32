/*
 * Runnable that calls MainTabView.showTextNotePrompt with its stored tab view and index.
 */
package com.obnevio.main.view

class TabRefreshRunnable(
    val tabView: com.obnevio.main.view.MainTabView,
    val tabIndex: Int
) : java.lang.Runnable {

    override fun run() {
        MainTabView.showTextNotePrompt(this.tabView, this.tabIndex)
    }
}
