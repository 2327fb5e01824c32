package com.obnevio.cyrilin.excerpt.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.CoroutineExceptionHandler

open class BaseViewModel : ViewModel() {

    val message = MutableLiveData<String>()
    /**
     * Set from IO coroutines in subclasses, so it is updated with postValue.
     */
    val loading = MutableLiveData<Boolean>()

    init {
        // The handler is built here but not installed on any scope
        CoroutineErrorHandler(CoroutineExceptionHandler, this)
    }

}
