package com.obnevio.task.calendar.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.obnevio.task.calendar.common.CommonCode
import com.obnevio.task.calendar.common.EventRight
import com.obnevio.task.calendar.common.ScheduleDetailRequest
import com.obnevio.task.calendar.common.ScheduleEvent
import com.obnevio.task.calendar.helper.ScheduleOperationHelper
import com.obnevio.task.calendar.helper.ScheduleSyncHelper
import com.obnevio.task.calendar.http.AuthHeaderProvider
import com.obnevio.task.util.NetworkUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext
import logging3.Timber as AppLogger
import app.image.ServiceLevel

class EventViewModel(application: Application) : AndroidViewModel(application) {
    private var eventStartTime: Long = 0L
    private var lastUpdateTime: Long = 0L
    private val lazyDefault = lazy { AuthHeaderProvider() }
    private val lazyRepository = lazy { Repository(application) }
    private val lazyDispatcher: Dispatcher by lazy {
        Dispatcher(application, this)
    }
    private val eventLiveData = MutableLiveData<ScheduleEvent>()
    private val eventLiveData2 = MutableLiveData<ScheduleEvent>()
    private val loadingLiveData = MutableLiveData<Boolean>()
    val resultLiveData = MutableLiveData<CommonCode>()

    private val booleanFlow = MutableStateFlow(false)
    private val lazyHelper = lazy {
        ScheduleOperationHelper
    }
    private val lazyRuleHolder = lazy {
        RecurrenceRuleHolder.instance
    }
    private val cacheLazy = lazy {
        ScheduleStore.cache
    }

    /**
     * Returns null for a null event, no network, an empty guid, any code other than NONE, or any
     * thrown failure. Otherwise it returns the server's active event in the local time zone.
     */
    private suspend fun loadServiceData(event: ScheduleEvent?): ScheduleEvent? {
        if (event == null) {
            return null
        }
        return try {
            if (!NetworkUtil.isNetworkConnected()) {
                if (AppLogger.isLoggable(3, null)) {
                    AppLogger.logWithoutTag(3, null, null, "EventViewModel loadServiceData network is not available")
                }
                return null
            }
            val eventGuid = event.guid
            if (!eventGuid.isNullOrEmpty()) {
                val detailRequest = ScheduleDetailRequest(eventGuid)
                val client = lazyDefault.value
                val response = client.service.fetchScheduleDetail(client.authHeader, detailRequest)
                val detailResponse = response.body()
                // A missing body gives a null code, which falls to the else branch and returns
                // null.
                val resultCode = detailResponse?.code
                if (AppLogger.isLoggable(3, null)) {
                    AppLogger.logWithoutTag(3, null, null, "EventViewModel loadServiceData resultCode = $resultCode")
                }
                when (resultCode) {
                    CommonCode.AGENDA_NOT_SYNC,
                    CommonCode.AGENDA_NOT_SHARE,
                    CommonCode.REMOVED_FROM_AGENDA,
                    CommonCode.AGENDA_NOT_EXIST -> {
                        // Only a vanished agenda deletes the local copy. The other three codes
                        // report the error but keep local data.
                        if (resultCode == CommonCode.AGENDA_NOT_EXIST) {
                            removeLocalEvent(eventGuid, event.eventUid, event.shareId)
                        }
                        postErrorCode(resultCode)
                        null
                    }
                    CommonCode.NONE -> {
                        // The NONE code can only come from a non-null body, so this cannot throw.
                        val newEvent = detailResponse!!.event
                        val shareId = detailResponse.event?.shareId
                        val organizerId = detailResponse.event?.organizerId ?: ""
                        // Rights are stored before the checks below, so they match the server even
                        // when the event is then removed.
                        updateEventRights(eventGuid, shareId, organizerId, detailResponse.isShared, detailResponse.enableShare, detailResponse.eventRight, 0L, 0L, event.allDay)
                        when {
                            // This is checked before a null event, so a lost right always removes
                            // the local copy and reports it.
                            detailResponse.eventRight == EventRight.NONE -> {
                                postErrorCode(CommonCode.OPERATION_NOT_PERMIT)
                                removeLocalEvent(eventGuid, event.eventUid, event.shareId)
                                null
                            }
                            newEvent == null -> {
                                null
                            }
                            else -> {
                                // An inactive event is treated as deleted: it is dropped locally
                                // and reported as not existing.
                                if (!newEvent.isActive) {
                                    removeLocalEvent(eventGuid, event.eventUid, event.shareId)
                                    postErrorCode(CommonCode.AGENDA_NOT_EXIST)
                                    null
                                } else {
                                    // The event is converted in place, and the same object is
                                    // returned.
                                    ScheduleOperationHelper.convertToLocalTimeZone(newEvent)
                                    newEvent
                                }
                            }
                        }
                    }
                    else -> null
                }
            } else {
                return null
            }
        } catch (throwable: Throwable) {
            if (AppLogger.isLoggable(6, null)) {
                AppLogger.logWithoutTag(6, null, null, "EventViewModel loadServiceData error $throwable")
            }
            null
        }
    }

    private suspend fun postErrorCode(resultCode: CommonCode) {
        if (AppLogger.isLoggable(3, null)) {
            AppLogger.logWithoutTag(3, null, null, "EventViewModel postErrorCode $resultCode")
        }
        // postValue keeps only the latest pending value, so codes posted quickly in a row may
        // reach observers as just the last one.
        withContext(Dispatchers.Main.immediate) { resultLiveData.postValue(resultCode) }
    }

    private fun hasTitleChanged(): Boolean {
        val eventOrDefault = getEventOrDefault()
        return getCurrentEvent().title != eventOrDefault.title
    }

    suspend fun saveEvent(local: Boolean = true) {
        showLoading(false)
        val eventOrDefault = getEventOrDefault()
        ScheduleOperationHelper.mergeEventByShareId(
                eventOrDefault.guid,
                eventOrDefault.eventUid,
                eventOrDefault.shareId,
                eventStartTime,
                eventOrDefault.eventStartTime,
                eventOrDefault.isRepeatEvent,
                local
        )
    }

    private suspend fun checkServiceLevel() {
        try {
            // Only non-PRO accounts sync here.
            if (accountInfo.serviceLevel != ServiceLevel.PRO) {
                ScheduleSyncHelper.syncEventsSuspend()
            }
        } catch (throwable: Throwable) {
            // A failed check leaves the events as they are.
        }
    }
}
