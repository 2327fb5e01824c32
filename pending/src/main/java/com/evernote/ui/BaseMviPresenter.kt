package com.evernote.ui

import kt.g

/**
 * UiEvent ties this presenter to views whose events have that type.
 */
abstract class BaseMviPresenter<State : Any, UiEvent : Any, View : MviView<UiEvent>> : g<View>()
