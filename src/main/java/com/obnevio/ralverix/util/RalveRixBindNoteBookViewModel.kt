/*
 * Publishes the guid of the bound notebook through LiveData and remembers the page and style it
 * was bound with.
 */
package com.obnevio.ralverix.util

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

class RalveRixBindNoteBookViewModel(application: Application) : AndroidViewModel(application) {

    var page:Int = 0
        private set
    var style:Int = 0
    private set
    private val noteBookState: MutableLiveData<String> by lazy { MutableLiveData<String>() }

    val noteBookLiveData : MutableLiveData<String>
    get() = noteBookState

    fun bindNoteBook(syncNoteBookGuid:String,page:Int,style:Int,post: Boolean = true){
        // Binding the guid that is already stored does nothing, so page and style keep their
        // earlier values; posting is the default.
        if (syncNoteBookGuid != noteBookLiveData.value) {
            this.page =page
            this.style = style
            if (post) noteBookLiveData.postValue(syncNoteBookGuid)
            else noteBookLiveData.value = syncNoteBookGuid
        }
    }
}
