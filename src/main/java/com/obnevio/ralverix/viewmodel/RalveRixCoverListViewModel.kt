/*
 * Loads the cover groups through CoverManager and reports the outcome in LiveData: the list goes
 * to covers, and a failure posts Unit to loadFailure.
 */
package com.obnevio.ralverix.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.obnevio.ralverix.CoverManager
import com.obnevio.ralverix.bean.CoverListInfo

class RalveRixCoverListViewModel(app : Application) : AndroidViewModel(app) {

    val covers = MutableLiveData<ArrayList<CoverListInfo>>()

    val loadFailure = MutableLiveData<Unit>()

    fun fetchCovers() {
        CoverManager.fetchCoverListByGroup({
            covers.postValue(it)
        }) {
            loadFailure.postValue(Unit)
        }
    }

}
