package com.obnevio.discoveryinxiang.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * Shared by the hub search screen's result pages (notes, authors): the keyword being searched.
 * The result fragment sets it; the pages observe it and search again when it changes.
 */
class EverHubSearchResultViewModel : ViewModel() {

    val searchKey = MutableLiveData<String>()

    fun getKeyword(): LiveData<String> = searchKey

    fun searchKeyword(): LiveData<String> = searchKey
}
