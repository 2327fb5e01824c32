/*
 * Passes each tracking event in the batch to Tracker.trackEvent. It then reports one GA_TRACKER
 * completion bean whose id is the operation's creation time in milliseconds.
 */
package app.sydarex

import com.evernote.client.tracker.Tracker
import com.obnevio.everscan.ContentKind
import com.obnevio.everscan.bean.GaTrackerBean
import com.obnevio.everscan.bean.ItemSyncCompleteBean
import com.obnevio.everscan.device.EverScanDeviceManager
import logging3.Timber as Logger

class GaTrackerSyncOperation(
    private val gaTrackerBeans: List<GaTrackerBean>,
) : AbstractSyncOperation(System.currentTimeMillis().toString()) {

    override fun getTimeout(): Long = 5000L

    // id is the time the operation was created, in milliseconds
    override fun start(callback: SyncCallback) {
        try {
            // The list holds only this operation's id, so the loop below builds exactly one bean.
            val ids = listOf(id)
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "[SCAN_PEN] - sync Vocabulary, ids = $ids")
            }
            val completeBeans = ArrayList<ItemSyncCompleteBean>(ids.size)

            for (id in ids) {
                val type = ContentKind.GA_TRACKER.value!!
                val isDeletedOnDevice =
                    EverScanDeviceManager.getProDevice()?.deleteAfterSync ?: false
                completeBeans.add(ItemSyncCompleteBean(id, type, isDeletedOnDevice))
            }
            gaTrackerBeans.forEach {
                Tracker.trackEvent(
                    it.eventCategory, it.eventAction,
                    it.eventLabel, it.value
                )
            }
            // Completion is reported only after every event has been tracked. An exception
            // anywhere in the try reports null beans with its message instead.
            callback.onComplete(completeBeans, null)
            markCompleted()
        } catch (e: Exception) {
            logging3.Timber.e(e)
            callback.onComplete(null, e.localizedMessage)
            markCompleted()
        }
    }

}
