/*
 * Holds the watermark text as LiveData and, when cleared, cancels event-bus requests that were
 * tagged with this model.
 */
package com.evernote.ui.long_image.watermark

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import interceptor.AppEventBusHolder

class EditWaterMarkViewModel : ViewModel() {
    val text = MutableLiveData<String>()
    override fun onCleared() {
        super.onCleared()
        AppEventBusHolder.getInstance().cancelTag(this)
    }
}
