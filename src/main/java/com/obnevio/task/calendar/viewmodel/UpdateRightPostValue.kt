/*
 * Republishes the model's share state via postValue, callable from any thread.
 */
package com.obnevio.task.calendar.viewmodel

class UpdateRightPostValue(private val model: AttendeeViewModel) {
    suspend operator fun invoke() {
        model.shareStateLiveData.postValue(model.shareState)
    }
}
