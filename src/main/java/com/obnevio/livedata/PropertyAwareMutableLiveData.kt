package com.obnevio.livedata

import androidx.lifecycle.MutableLiveData

/**
 * MutableLiveData that ignores updates equal to the current value.
 */
open class PropertyAwareMutableLiveData<T> : MutableLiveData<T> {
    constructor() : super()

    constructor(value: T) : super(value)

    override fun setValue(value: T?) {
        // Compared with equals, so an equal new instance is dropped without notifying observers.
        if (value == this.value) {
            return
        }

        super.setValue(value)
    }
}
