/*
 * Holds the current offline sync state for the UI, publishes it through LiveData and mirrors each
 * change into the controller's saved cache.
 */
package com.obnevio.ralverix.offlinesync

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import logging3.Timber as Logger
import offline.OfflineEventType
import offline.OfflineEventType.*

class RalveRixOfflineSyncViewModel(app: Application) : AndroidViewModel(app) {

    // Null until a state is accepted by postState, and again after clearCurrentState.
    var currentState: OfflineEventType? = null
        private set
    // Each value pairs a state with a number, and -1 is used when no number applies.
    val stateLiveData = MutableLiveData<Pair<OfflineEventType, Int>>()

    fun updateOfflineState(offlineState: OfflineEventType) {
        postState(offlineState, -1)
    }

    fun postState(offlineState: OfflineEventType, num: Int) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "postState currentState ->$currentState  offlineState  ->$offlineState")
        }
        // States up to SYNC_OFFLINE_DATA_END in declaration order are always accepted; later
        // states are accepted only while isSyncRunning is false.
        if (offlineState.ordinal <= SYNC_OFFLINE_DATA_END.ordinal || !RalveRixOfflineController.isSyncRunning) {
            // After a cancel, a late progress update is dropped; any other accepted state clears
            // the cancel flag.
            if (offlineState == SYNC_OFFLINE_DATA_PROGRESS && RalveRixOfflineController.isSyncCancelled) return
            RalveRixOfflineController.isSyncCancelled = false
            currentState = offlineState
            stateLiveData.postValue(Pair(offlineState, num))
            val cacheInfo: OfflineCacheInfo = RalveRixOfflineController.cacheInfo
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "saveStateIfNeed cacheInfo ->$cacheInfo  offlineState  ->$offlineState")
            }
            // The cache is written only when the state name changes. CREATE_NOTE_END stores an
            // empty file name, and every other state keeps the saved one.
            if (cacheInfo.state != offlineState.name) {
                if (offlineState == CREATE_NOTE_END) {
                    RalveRixOfflineController.saveCacheInfo(offlineState.name, "")
                } else {
                    RalveRixOfflineController.saveCacheInfo(offlineState.name, cacheInfo.fileName)
                }
            }
        }
    }

    fun clearCurrentState() {
        currentState = null
    }
}
