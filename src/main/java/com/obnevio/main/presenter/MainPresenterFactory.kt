package com.obnevio.main.presenter

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/** Makes the [MainPresenter] that the main screen and its tabs share through the activity. */
class MainPresenterFactory : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(MainPresenter::class.java)) {
            return MainPresenter() as T
        }
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}
