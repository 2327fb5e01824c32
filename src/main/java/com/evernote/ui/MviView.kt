package com.evernote.ui

import io.reactivex.Observable
import net.grandcentrix.thirtyinch.TiView

interface MviView<UiEvent : Any> : TiView {
    /**
     * Returns this view's source of UiEvent values as a Observable.
     */
    fun uiEvents(): Observable<UiEvent>
}
