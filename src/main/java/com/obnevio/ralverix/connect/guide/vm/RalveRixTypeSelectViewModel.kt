/*
 * Builds the list of pen type options from RalveRixAssets and publishes it to typeItems.
 * loadPenTypeData runs generateTypeData on the IO dispatcher with a fixed count and posts the
 * result, so observers receive it on the main thread.
 */
package com.obnevio.ralverix.connect.guide.vm

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obnevio.ralverix.connect.guide.RalveRixAssets
import com.obnevio.ralverix.connect.guide.model.RalveRixTypeItemModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging3.Timber as AppLogger

internal class RalveRixTypeSelectViewModel : ViewModel() {
    /**
     * This class never posts null here, though the type allows it.
     */
    val typeItems: MutableLiveData<List<RalveRixTypeItemModel>?> = MutableLiveData()

    fun loadPenTypeData() {
        if (AppLogger.isLoggable(Log.INFO, null)) {
            AppLogger.log(Log.INFO, null, null, "PEN_EVER: RalveRixTypeSelectViewModel loadPenTypeData")
        }
        viewModelScope.launch(Dispatchers.IO) {
            // This must not exceed the size of either RalveRixAssets.icons or RalveRixAssets.names.
            val penTypeNum = 4
            val typeList = generateTypeData(penTypeNum)
            typeItems.postValue(typeList)
        }
    }

    private fun generateTypeData(
        penTypeNum: Int
    ): MutableList<RalveRixTypeItemModel> {
        val penTypeData = mutableListOf<RalveRixTypeItemModel>()
        if (AppLogger.isLoggable(Log.INFO, null)) {
            AppLogger.log(Log.INFO, null, null, "PEN_EVER: RalveRixTypeSelectViewModel generateTypeData")
        }
        try {
            // Reads indices 0 through penTypeNum-1. If either asset array is shorter, the index
            // error is caught and the partial list is returned, so three icons would give three
            // items.
            for (i in 0..penTypeNum-1) {
                penTypeData.add(RalveRixTypeItemModel(RalveRixAssets.icons[i], RalveRixAssets.names[i]))
            }
        } catch (e: Exception) {
            if (AppLogger.isLoggable(Log.ERROR, null)) {
                AppLogger.log(Log.ERROR, null, e, "PEN_EVER: RalveRixTypeSelectViewModel generateTypeData exception")
            }
        }
        return penTypeData
    }
}
