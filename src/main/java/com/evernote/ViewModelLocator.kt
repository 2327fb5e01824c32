/*
 * Hands out view models from one lazily built provider scoped to the application instance, so each
 * class maps to one shared instance.
 */
package com.evernote

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

object ViewModelLocator {

    private val viewModelProvider: ViewModelProvider by lazy {
        ViewModelProvider(
            Evernote.getInstance(),
            ViewModelProvider.AndroidViewModelFactory.getInstance(Evernote.getInstance())
        )
    }

    @JvmStatic
    fun <T : ViewModel> getViewModel(modelClass: Class<T>): T {
        return viewModelProvider.get(modelClass)
    }
}
