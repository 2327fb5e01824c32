/*
 * Holds the state for an AI creation screen: the server's remaining-use model, an error code, a
 * refresh timestamp and per-tab checkbox states. requestLimitCount fetches the counter on the IO
 * dispatcher, then posts either the data or the status code. acquireSlot and releaseSlot change a
 * local pending count. remainingTimes subtracts that count from the server's restTimes and floors
 * the result at zero.
 */
package com.obnevio.task.ai.core.fragment

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obnevio.task.ai.core.net.model.LimitCountModel
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TaskAIViewModel : ViewModel() {
    // 1 对应 task_creat，其他值对应 list_creat
    var mode: Int = 1

    var index: Int = 0

    // 剩余次数
    val limitCount: MutableLiveData<LimitCountModel> = MutableLiveData()

    // 主要接口error 监听
    val errorCode: MutableLiveData<Int?> = MutableLiveData()

    // 刷新时间 时间戳
    val refreshTime: MutableLiveData<Long> = MutableLiveData()

    // 已占用但尚未反映到服务端剩余次数中的计数，计算可用次数时扣除
    private val pendingCount: StateFlow<AtomicInteger> = MutableStateFlow(AtomicInteger(0))

    // checkbox checked default false
    val checkedStates = MutableLiveData<List<Boolean>>(listOf(false, false, false))

    private val requestingFlag by lazy { AtomicBoolean(false) }

    private val repository by lazy {
        com.obnevio.task.ai.core.net.TaskAIRegistrationRepository()
    }

    /**
     * Decrements only while the count is positive, so extra releases never push it below zero.
     */
    fun releaseSlot() {
        if (pendingCount.value.get() <= 0) {
            return
        }
        pendingCount.value.decrementAndGet()
    }

    /**
     * Example: restTimes 5 with 2 pending gives 3, and restTimes 2 with 3 pending gives 0. A
     * missing model counts as 0.
     */
    val remainingTimes: Int
        get() {
            val limit = limitCount.value?.restTimes() ?: 0
            val pending = pendingCount.value.get()

            return if (limit <= pending) {
                0
            } else {
                limit - pending
            }
        }

    val modeName: String
        get() = if (mode == 1) "task_creat" else "list_creat"

    val isRequesting: Boolean
        get() = requestingFlag.get()

    fun updateRefreshTime() {
        refreshTime.postValue(System.currentTimeMillis())
    }

    /**
     * Results are posted from the coroutine, so observers see them only after this returns. A null
     * response posts a null error code.
     */
    fun requestLimitCount() {
        viewModelScope.launch {
            val limitCountResponse = withContext(Dispatchers.IO) {
                repository.requestAICounter()
            }
            requestingFlag.compareAndSet(false, true)
            if (limitCountResponse?.isSuccess == true) {
                limitCount.postValue(limitCountResponse.data)
            } else {
                errorCode.postValue(limitCountResponse?.status?.code)
            }
        }
    }

    /**
     * Fetches only when no model has been received yet. After a failure the value stays null, so
     * the next call requests again.
     */
    fun loadLimitCountIfNeeded() {
        if (limitCount.value == null) {
            requestLimitCount()
        }
    }

    fun acquireSlot() {
        pendingCount.value.incrementAndGet()
    }

    /** Whether the tab at position has run its prefilled input (false for an unknown position). */
    fun getCheckedState(position: Int): Boolean = checkedStates.value?.getOrNull(position) ?: false

    /**
     * Replaces the list with an edited copy instead of mutating it, so observers get a new value.
     * A null list or an out-of-range position is ignored. Because it uses setValue, it must run on
     * the main thread.
     */
    fun setCheckedState(position: Int, checked: Boolean) {
        val currentList = checkedStates.value ?: return
        if (position in currentList.indices) {
            checkedStates.value = currentList.toMutableList().apply {
                this[position] = checked
            }
        }
    }
}
