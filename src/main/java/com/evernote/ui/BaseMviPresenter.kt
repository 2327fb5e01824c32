/*
 * Base ThirtyInch presenter whose view must be an MviView that emits UiEvent values.
 */
package com.evernote.ui

import net.grandcentrix.thirtyinch.TiPresenter

abstract class BaseMviPresenter<State : Any, UiEvent : Any, View : MviView<UiEvent>> : TiPresenter<View>()
