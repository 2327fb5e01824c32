/*
 * Holds main-screen state: the selected tab, the sync badge count and the free-trial status. The
 * tab is kept twice: mainTabLiveData carries the current tab, and mainTabFlow the one before the
 * last setMainTab call, which restoreMainTab uses to switch back. loadFreeTrialInfo and
 * startFreeTrial refresh the free-trial info in a state flow on the IO dispatcher, and the paywall
 * and trial callbacks read it and answer on the main thread. The badge count comes from a sync
 * observable that is disposed when the model is cleared.
 */
package com.obnevio.task.main

import app.image.ServiceLevel
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.evernote.AppPrefs
import com.evernote.util.AccountUtils
import com.obnevio.freetrial.FreeTrialGroup
import com.obnevio.freetrial.FreeTrialInfo
import com.obnevio.freetrial.FreeTrialManager
import com.obnevio.task.calendar.helper.createSyncObservable
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.task.TaskRepository

class MainViewModel(application: Application) : AndroidViewModel(application) {

    private val taskRepo by lazy { TaskRepository() }

    /**
     * freeTrialStatus: 1 = free trial running, 2 = free trial ended.
     */
    private val freeTrialInfoFlow by lazy { MutableStateFlow(FreeTrialInfo()) }
    private val freeTrialRepo by lazy { FreeTrialManager() }

    private suspend fun loadFreeTrialInfo() {
        runCatching {
            freeTrialRepo.fetchFreeTrialInfo(FreeTrialGroup.FOUR_QUADRANTS)?.let {
                freeTrialInfoFlow.tryEmit(it)
            }
        }
    }

    private fun isFreeTrialRunning(): Boolean {
        return runCatching { freeTrialInfoFlow.value.freeTrialStatus == 1 }.getOrElse { false }
    }

    private fun isFreeTrialEnded(): Boolean {
        return runCatching { freeTrialInfoFlow.value.freeTrialStatus == 2 }.getOrElse { false }
    }

    /**
     * Restores the last checked tab from prefs (task by default)
     * and uses it as the current main tab, too.
     */
    val mainTabLiveData by lazy {
        val lastCheckTab = AppPrefs.lastCheckTab.value
        val mainTab = MainTabType.fromValue(lastCheckTab)
        // Reading this property first seeds mainTabFlow with the restored tab, so the two match
        // until setMainTab runs.
        mainTabFlow.value = mainTab
        MutableLiveData(mainTab)
    }

    private val mainTabFlow by lazy { MutableStateFlow(MainTabType.TAB_TASK) }

    fun restoreMainTab() {
        // If the tab before the last switch differs, go back to it; if both are the matrix tab, go
        // to the task tab instead.
        if(mainTabFlow.value != mainTabLiveData.value) {
            setMainTab(mainTabFlow.value)
        } else if(mainTabFlow.value == MainTabType.TAB_MATRIX) {
            setMainTab(MainTabType.TAB_TASK)
        }
    }

    fun checkShowMatrixPaywall(callback: (show: Boolean, canShowFreeTrial: Boolean) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            runCatching {
                val accountInfo =
                    AccountUtils.accountManager()?.activeAccountOrDefault?.accountInfo
                val isPaid =
                    !(accountInfo?.serviceLevel != ServiceLevel.PRO && accountInfo?.isPremium != true)
                // Refetches only when the cached info lacks a 200 response, so a successful
                // earlier load is reused.
                if (freeTrialInfoFlow.value.commonResponse?.code != 200) {
                    loadFreeTrialInfo()
                }
                // 已经开启过试用了，不再显示freeTrial
                val canShowFreeTrial = isFreeTrialRunning()
                val canTrial = isFreeTrialEnded()
                withContext(Dispatchers.Main.immediate) {
                    // The paywall shows only for unpaid users with no running trial; the second
                    // value is whether the trial has ended. Any exception above skips the callback
                    // entirely.
                    callback(
                        !isPaid && !canShowFreeTrial,
                        canTrial
                    )
                }
            }
        }
    }

    /**
     * 从服务端拉取FreeTrialInfo
     */
    fun fetchFreeTrialInfo() {
        viewModelScope.launch(Dispatchers.IO) { loadFreeTrialInfo() }
    }

    val badgeCountLiveData2 = MutableLiveData(0)

    private var badgeCountSubscription: Disposable? = null

    /**
     * observe sync events and post the badge count
     */
    fun observeBadgeCount() {
        badgeCountSubscription?.dispose()
        // Each call disposes the previous subscription, so only one feeds the badge.
        badgeCountSubscription = createSyncObservable().subscribe {
            badgeCountLiveData2.postValue(it)
        }
    }

    override fun onCleared() {
        badgeCountSubscription?.dispose()
        badgeCountSubscription = null
        super.onCleared()
    }

    fun hasBadgeCount(): Boolean {
        // A null count is treated as 0.
        return badgeCountLiveData2.value ?: 0 > 0
    }

    fun setMainTab(type: MainTabType) {
        // Saves the outgoing tab into mainTabFlow before posting the new one, so restoreMainTab
        // can return to it.
        runCatching { mainTabFlow.value = mainTabLiveData.value ?: MainTabType.TAB_TASK }
        AppPrefs.lastCheckTab.setValue(type.value)
        mainTabLiveData.postValue(type)
    }


    /**
     * 开启FreeTrial
     */
    fun startFreeTrial(callback: (Boolean) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            runCatching {
                val code = freeTrialRepo.startFreeTrial(FreeTrialGroup.FOUR_QUADRANTS)
                val success = code?.let {
                    if (it.commonResponse?.code == 200) {
                        freeTrialInfoFlow.tryEmit(it)
                        true
                    } else {
                        false
                    }
                }
                withContext(Dispatchers.Main.immediate){
                    // True only when the server answered 200 and the returned info reports status
                    // 1; a null response gives false.
                    callback(isFreeTrialRunning() && (success == true))
                }

            }
        }
    }
}
