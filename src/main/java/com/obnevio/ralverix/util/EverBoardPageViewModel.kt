/*
 * Keeps the current board page as a (page number, style) pair in LiveData and publishes a new pair
 * only when it differs from the stored one. updatePage either posts the pair for delivery on the
 * main thread or sets it directly, and returns whether anything changed.
 */
package com.obnevio.ralverix.util

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

class EverBoardPageViewModel(application: Application) : AndroidViewModel(application) {

    private val privatePageState: MutableLiveData<Pair<Int, String>> by lazy { MutableLiveData<Pair<Int, String>>() }

    val pageState: MutableLiveData<Pair<Int, String>> get() = privatePageState

    fun updatePage(page:Int,style:String,post: Boolean):Boolean{
        // Example: with (3, "A") stored, calling with (3, "A") yields null and returns false,
        // while (4, "A") or (3, "B") is published.
        val newState = if (privatePageState.value == null) Pair(page, style) else{
             when (val pageStyle = privatePageState.value) {
                 null -> null
                 else -> {
                     if (pageStyle.first != page || pageStyle.second != style) {
                         Pair(page, style)
                     }else  null
                 }
             }

        }
        if (newState != null) {
            if (post) privatePageState.postValue(newState) else privatePageState.value =
                newState
        }

        return  newState != null
    }

}
