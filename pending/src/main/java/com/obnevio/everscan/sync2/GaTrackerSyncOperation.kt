/*
 * Sends a batch of analytics events and reports GA_TRACKER completion beans through one callback
 * call. The id is the creation time in milliseconds. startSync parses the id as a JSON list of
 * keys, builds one bean per key, sends every tracker bean as an event, then completes.
 */
package com.obnevio.everscan.sync2

import logging3.Timber as b
import android.util.Log
import com.evernote.client.analytics.AnalyticsTracker
import com.google.gson.Gson
import com.obnevio.everscan.ScanType
import com.obnevio.everscan.bean.GaTrackerBean
import com.obnevio.everscan.bean.ItemSyncCompleteBean
import com.obnevio.everscan.device.EverScanDeviceManager

class GaTrackerSyncOperation(private val gaTrackerBeans: List<GaTrackerBean>) :
    BaseSyncOperation(System.currentTimeMillis().toString()) {
    override val timeout: Long
        get() = 5000

    override fun startSync(callback: SyncCallback) {
        try {
            // The bean count follows the parsed keys, not the number of tracker beans.
            val keys: ArrayList<String> = Gson().fromJson(id, ArrayList<String>()::class.java)
            if (b.isLoggable(Log.INFO, null)) {
                b.log(Log.INFO, null, null, "[SCAN_PEN] - sync Vocabulary, ids = $keys")
            }
            val completeBeanArraylist: ArrayList<ItemSyncCompleteBean> = ArrayList(keys.size)
            for (key in keys) {
                completeBeanArraylist.add(
                    ItemSyncCompleteBean(
                        key,
                        ScanType.GA_TRACKER.value!!,
                        EverScanDeviceManager.getProDevice()?.deleteAfterSync ?: false
                    )
                )
            }
            for (eachBean in gaTrackerBeans) {
                AnalyticsTracker.sendEvent(
                    eachBean.eventCategory,
                    eachBean.eventAction,
                    eachBean.eventLabel,
                    eachBean.value
                )
            }
            callback.onComplete(completeBeanArraylist, null)
            markCompleted()
        } catch (e: java.lang.Exception) {
            b.logWithoutTag(Log.ERROR, null, e, null)
            callback.onComplete(null, e.localizedMessage)
            markCompleted()
        }
    }
}
