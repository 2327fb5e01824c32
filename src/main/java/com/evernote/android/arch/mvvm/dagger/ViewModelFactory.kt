/*
 * Creates view models from a map of providers keyed by exact class. A class with no entry throws
 * IllegalArgumentException. The unchecked cast relies on each provider returning an instance of
 * its key.
 */
package com.evernote.android.arch.mvvm.dagger

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import javax.inject.Provider

class ViewModelFactory(private val viewModelsMap: Map<Class<out ViewModel>, Provider<ViewModel>>) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        val provider = viewModelsMap[modelClass]
                ?: throw IllegalArgumentException("Unknown model class $modelClass, did you forget to add the module?")
        @Suppress("UNCHECKED_CAST")
        return provider.get() as T
    }
}
