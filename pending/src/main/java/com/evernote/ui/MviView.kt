package com.evernote.ui

import fs.t_2
import kt.h_2

interface MviView<UiEvent : Any> : h_2 {
    /**
     * Returns this view's source of UiEvent values as a t_2.
     */
    fun uiEvents(): t_2<UiEvent>
}
