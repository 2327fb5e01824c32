/*
 * Base dialog fragment for presenter-driven screens. It keeps a map from view ids to found views
 * and empties that map whenever the fragment's view is destroyed.
 */
package com.evernote.ui

import net.grandcentrix.thirtyinch.TiDialogFragment

abstract class ObservableDialogFragment<State : Any, UiEvent : Any, Presenter : BaseMviPresenter<State, UiEvent, View>, View : MviView<UiEvent>> : TiDialogFragment<Presenter, View>() {
    @JvmField
    var viewCache: MutableMap<Int, android.view.View> = mutableMapOf()

    open fun clearViewCache() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
