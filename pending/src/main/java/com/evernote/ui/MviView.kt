package com.evernote.ui

import io.reactivex.Observable
import kt.h_2

interface MviView<UiEvent : Any> : h_2 {
    /**
     * Returns this view's source of UiEvent values as a Observable.
     */
    fun uiEvents(): Observable<UiEvent>
}
