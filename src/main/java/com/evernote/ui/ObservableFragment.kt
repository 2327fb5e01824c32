/*
 * Base fragment for presenter-driven screens, built on TiEvernoteFragment, with an id-to-view
 * cache.
 */
package com.evernote.ui

import com.evernote.thirtyinch.TiEvernoteFragment

abstract class ObservableFragment<State : Any, UiEvent : Any, Presenter : BaseMviPresenter<State, UiEvent, View>, View : MviView<UiEvent>> : TiEvernoteFragment<Presenter, View>() {
    /**
     * view cache to store fragment child views
     */
    @JvmField
    var viewCache: MutableMap<Int, android.view.View> = mutableMapOf()

    /**
     * clear the view cache
     */
    open fun clearViewCache() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing after super.onDestroyView drops references to the old view hierarchy, so a
        // recreated view is looked up fresh instead of reusing detached views.
        clearViewCache()
    }
}
