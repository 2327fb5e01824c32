package com.obnevio.task.calendar.viewmodel

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.task.calendar.common.CommonCode
import com.obnevio.task.calendar.common.RecurrenceRule
import com.obnevio.task.calendar.common.ScheduleEvent
import com.obnevio.task.calendar.helper.ScheduleEventDbHelper
import com.obnevio.task.calendar.helper.ScheduleOperationHelper
import com.obnevio.task.util.ResultLiveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging3.Timber as Logger

class EventViewModel(application: Application) : AndroidViewModel(application) {
    private suspend fun updateEventOfCurrent(): CommonCode {
        return try {
            // The stored event is read before the current one so the helper gets both the old and
            // the edited state.
            val originalEvent = getEventOrDefault()
            val event = getCurrentEvent()
            withContext(Dispatchers.IO) {
                getHelper().updateEvent(event, originalEvent)
            }
        } catch (throwable: Throwable) {
            if (Logger.isLoggable(Log.ERROR, null)) {
                Logger.log(Log.ERROR, null, null, "EventViewModel updateEventOfCurrent error $throwable")
            }
            // Failures never propagate; they are logged and turned into a CommonCode for the
            // caller.
            ScheduleOperationHelper.mapExceptionToCode(throwable)
        }
    }

    private fun getHelper(): ScheduleEventDbHelper {
        return helperLazy.value
    }

    private suspend fun updateEventOrSetRule(): CommonCode {
        return try {
            val event = getCurrentEvent()
            val rule = getCurrentRule()
            withContext(Dispatchers.IO) {
                getHelper().updateEventOrSetRule(event, rule)
            }
        } catch (throwable: Throwable) {
            if (Logger.isLoggable(Log.ERROR, null)) {
                Logger.log(Log.ERROR, null, null, "EventViewModel updateEventOrSetRule error $throwable")
            }
            ScheduleOperationHelper.mapExceptionToCode(throwable)
        }
    }

    private fun getEventOrDefault(): ScheduleEvent {
        // Falls back to a new ScheduleEvent when nothing has been posted yet, so callers never get
        // null.
        return eventLiveData.value ?: ScheduleEvent()
    }

    private fun getRuleOrDefault(): RecurrenceRule {
        return ruleLiveData.value ?: RecurrenceRule()
    }

    private fun getResultLiveData(): ResultLiveData<CommonCode> {
        return resultLiveData.value
    }
    private var eventStartTime: Long = 0L
    private var eventEndTime: Long = 0L
    /**
     * The helper is created on first use in getHelper.
     */
    private val helperLazy: Lazy<ScheduleEventDbHelper> = lazy { ScheduleEventDbHelper() }

    // Assigned in the constructor
    private val repository: Lazy<String>
    private val eventLiveData: MutableLiveData<ScheduleEvent>
    private val ruleLiveData: MutableLiveData<RecurrenceRule>
    private val resultLiveData: Lazy<ResultLiveData<CommonCode>>

    companion object {
        fun prepareEventToSave(vm: EventViewModel): ScheduleEvent? {
            return try {
                val event = vm.getCurrentEvent()
                val rule = vm.getCurrentRule()

                // Stamps the edit time and marks the event dirty so it is picked up as a local
                // change.
                event.clientUpdateTime = System.currentTimeMillis()
                event.dirty = true

                if (event.title.isNullOrEmpty()) {
                    // An empty or null title is replaced with the value of repository.
                    event.title = vm.repository.value
                }
                if (event.shareId.isNullOrEmpty()) {
                    // Without a shareId the event's guid is used.
                    event.shareId = event.guid
                }
                //设置重复体的参数
                if (rule.ruleAvailable()) {
                    // The recurrence fields are copied only when the rule is available; otherwise
                    // the event keeps whatever it had.
                    event.rrule = rule.formatRuleStr()
                    event.repeatStyle = rule.repeatStyle
                    event.repeatExtra = rule.repeatExtra
                }

                event
            } catch (t: Throwable) {
                // Any failure while preparing yields null rather than a partly filled event.
                null
            }
        }

        fun getLastSyncTime(vm: EventViewModel): Long {
            return vm.eventStartTime
        }

        fun getLastModifiedTime(vm: EventViewModel): Long {
            return vm.eventEndTime
        }

        suspend fun deleteEvent(vm: EventViewModel): CommonCode {

            val event = vm.getEventOrDefault()
            return try {
                // Only the organizer (organizerId equal to the account id as a string) deletes the
                // event; anyone else leaves the share instead.
                if (event.organizerId == vm.getAccountInfo().accountId.toString()) {
                    //主态
                    //显示Dialog
                    val option = ScheduleOperationHelper
                            .showOperationDialog(if (vm.getEventOrDefault().isRepeatEvent()) 13 else 0,
                                    isForEdit = true,
                                    isUpdate = false)
                    // -2 and -1 mean that no option was picked
                    if (option == -2 || option == -1) {
                        // Returns before the loading indicator is shown, so nothing needs hiding.
                        return CommonCode.OPTION_NOTHING
                    }
                    vm.showLoading(true)
                    val result = ScheduleOperationHelper
                            .deleteEvent(option, event.guid, vm.eventStartTime)
                    if (Logger.isLoggable(Log.DEBUG, null)) {
                        Logger.log(Log.DEBUG, null, null,
                                "EventViewModel deleteEvent option = $option  guid = ${event.guid} result = $result")
                    }
                    vm.showLoading(false)
                    result
                } else {
                    // Leaving a share needs the network; without it a toast is shown and nothing
                    // changes.
                    if (!ScheduleOperationHelper.checkNetwork(false)) {
                        ToastUtils.show(R.string.event_no_network)
                        return CommonCode.OPTION_NOTHING
                    }
                    vm.showLoading(true)
                    val result = ScheduleOperationHelper.quitShare(event)
                    if (Logger.isLoggable(Log.DEBUG, null)) {
                        Logger.log(Log.DEBUG, null, null,
                                "EventViewModel deleteEvent guid = ${event.guid} result = $result")
                    }
                    if (result == CommonCode.AGENDA_NOT_EXIST || result == CommonCode.AGENDA_NOT_SHARE) {
                        return CommonCode.NONE
                    }
                    vm.showLoading(false)
                    result
                }

            } catch (throwable: Throwable) {
                // Hides the loading indicator if anything between showing and hiding it throws.
                vm.showLoading(false)
                if (Logger.isLoggable(Log.ERROR, null)) {
                    Logger.log(Log.ERROR, null, null, "EventViewModel deleteEvent error $throwable")
                }
                ScheduleOperationHelper.mapExceptionToCode(throwable)
            }
        }
    }
}
