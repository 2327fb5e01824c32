/*
 * Buffers tracking calls (events, data-warehouse events, page views) until a remote tracking
 * service can take them. Each track method goes through dispatchEvent, which calls the service
 * when one is set and otherwise, or when the remote call throws RemoteException, appends the call
 * to pendingEvents. flushPending later replays that queue against a service passed in. The single
 * instance comes from getInstance, whose argument replaces the service used by later track calls,
 * and the queue is guarded by the TrackingQueue class monitor.
 */
package com.evernote.markup.appservice

import android.os.RemoteException
import com.evernote.android.multishotcamera.util.TrackingHelper
import com.evernote.android.multishotcamera.IMagicCameraAppService as BaseDataBase
import java.util.ArrayList

/**
 * Util class used to get the tracking feature working before the app service started.
 * TrackingQueue buffers the tracking requests, until the service can be used for tracking.
 */
class TrackingQueue private constructor() {

    /**
     * Captures every argument of one dispatchEvent call so it can be replayed unchanged; fields an
     * event type doesn't use hold null or -1.
     */
    private class PendingEvent internal constructor(
        val type: EventType,
        val category: String?,
        val action: String?,
        val label: String?,
        val pageName: String?,
        val value: Long
    )

    private val pendingEvents = ArrayList<PendingEvent>()
    private var service: BaseDataBase? = null

    fun flushPending(trackingService: BaseDataBase?) {
        synchronized(TrackingQueue::class.java) {
            if (pendingEvents.isNotEmpty()) {
                // Copy and clear first because dispatchEvent appends failed events to
                // pendingEvents; events that fail again end up queued in their original order
                // instead of being added to the list being iterated.
                val pending = ArrayList(pendingEvents)
                pendingEvents.clear()
                for (event in pending) {
                    dispatchEvent(
                        event.type,
                        event.category,
                        event.action,
                        event.label,
                        event.pageName,
                        event.value,
                        trackingService
                    )
                }
            }
        }
    }

    private fun dispatchEvent(
        type: EventType,
        category: String?,
        action: String?,
        label: String?,
        pageName: String?,
        value: Long,
        trackingService: BaseDataBase?
    ): Boolean {
        // Same monitor flushPending already holds; Java monitors are reentrant, so the nested call
        // from flushPending does not block.
        synchronized(TrackingQueue::class.java) {
            var dispatched = false
            // With no service, dispatched stays false and the event is queued below.
            if (trackingService != null) {
                try {
                    dispatched = when (type) {
                        EventType.EVENT -> {
                            trackingService.trackEvent(category, action, label, value)
                            true
                        }
                        EventType.DATA_WAREHOUSE -> {
                            trackingService.trackDataWarehouseEvent(category, action, label)
                            true
                        }
                        EventType.PAGE_VIEW -> {
                            trackingService.trackPageView(pageName)
                            true
                        }
                        else -> throw IllegalStateException("not implemented")
                    }
                } catch (e: RemoteException) {
                    // A failed remote call is logged and the event kept for the next flush.
                    logging3.Timber.log(6, null, e, null)
                    dispatched = false
                }
            }
            // Example: trackPageView("home") before any service is set adds one PendingEvent;
            // flushPending(service) later sends it and leaves the queue empty.
            if (!dispatched) {
                pendingEvents.add(PendingEvent(type, category, action, label, pageName, value))
            }
            return dispatched
        }
    }

    fun trackDataWarehouseEvent(category: String?, action: String?, label: String?) {
        dispatchEvent(EventType.DATA_WAREHOUSE, category, action, label, null, -1, service)
    }

    fun trackEvent(category: String?, action: String?, label: String?, value: Long) {
        dispatchEvent(EventType.EVENT, category, action, label, null, value, service)
    }

    fun trackPageView(pageName: String?) {
        dispatchEvent(EventType.PAGE_VIEW, null, null, null, pageName, -1, service)
    }

    enum class EventType {
        EVENT, DATA_WAREHOUSE, PAGE_VIEW
    }

    companion object {

        private var instance: TrackingQueue? = null

        @JvmStatic
        @Synchronized
        fun getInstance(service: BaseDataBase?): TrackingQueue {
            if (instance == null) {
                instance = TrackingQueue()
            }
            // Each call replaces the stored service, so getInstance(null) after a service was set
            // makes later track calls only queue.
            instance!!.service = service
            return instance!!
        }
    }
}
