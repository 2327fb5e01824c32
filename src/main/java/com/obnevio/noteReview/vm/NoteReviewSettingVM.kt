/*
 * Holds a note review reminder setting while the user edits it. At creation, two coroutines load
 * the follow status and the stored setting; when no setting is stored, a default is built. Each
 * setter replaces settingLiveData with an edited copy. savedSetting keeps the last copy known to
 * be stored, so hasUnsavedChanges and saveSettingRemote work against it. Mediators derive the two
 * push switches and a combined pushEnabled from settings, follow status and the system
 * notification permission. The setters return early until the initial setting has arrived.
 */
package com.obnevio.noteReview.vm

import android.app.Application
import android.content.Context
import android.text.TextUtils
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.viewModelScope
import com.evernote.ui.helper.DisplayUtils
import com.obnevio.R
import com.obnevio.noteReview.net.NoteReviewRepository
import com.obnevio.noteReview.net.response.FilterType
import com.obnevio.noteReview.net.response.FollowStatusData
import com.obnevio.noteReview.net.response.RecallFilterItems
import com.obnevio.noteReview.net.response.RecallNoteFilterRangeType
import com.obnevio.noteReview.net.response.RecallNoteRangeType
import com.obnevio.noteReview.net.response.RecallSetting
import com.obnevio.noteReview.notifaction.isNotificationEnabled
import com.obnevio.task.util.showToastRes
import kotlinx.coroutines.launch
import logging3.Timber as Logger

class NoteReviewSettingVM(
    application: Application
) : AndroidViewModel(application) {
    private val TAG = "NoteReviewSettingVM"
    /**
     * Offered values run from 1 to 8, so defaultHourIndex 2 picks 3 as the default recallPagesize.
     */
    val hourList = (1..8).toList()
    val defaultHourIndex = 2
    /**
     * The inner loop over 0..30 step 30 yields only 0 and 30, so there are 48 half-hour slots from
     * "00:00" to "23:30". The slot for h:m sits at index h*2 + m/30.
     */
    val timeList: List<String> = ArrayList<String>()
        .apply {
            for (i in 0..23) {
                for (j in 0..30 step 30) {
                    val time = String.format("%02d:%02d", i, j)
                    this.add(time)
                }
            }
        }
        .toList()

    /**
     * Index 19 is hour 9 (19/2) with an odd remainder, so the default pushAt is "09:30".
     */
    private val defaultTimeIndex = 19

    /**
     * Read from the string array resource on first access, then cached for the life of the
     * ViewModel.
     */
    val rangeTimes: List<String> by lazy(RangeTimesSupplier(application))

    private val followStatus = MutableLiveData<FollowStatusData?>()
    val followStatusLiveData: LiveData<FollowStatusData?> = followStatus
    /**
     * The last setting known to match storage: either the value loaded at start or the last one
     * saved remotely.
     */
    private val savedSetting = MutableLiveData<RecallSetting?>()
    /**
     * The working copy. Every setter writes a new instance here rather than mutating the current
     * one.
     */
    private val settingLiveData = MutableLiveData<RecallSetting>()
    val settings: LiveData<RecallSetting> = settingLiveData
    val mpPushEnabled = MediatorLiveData<Boolean?>()
    val xgPushEnabled = MediatorLiveData<Boolean?>()
    val pushEnabled = MediatorLiveData<Boolean?>()
    /**
     * Re-emits on every settings change, even when the notebook item itself did not change.
     */
    val notebookFilterLiveData: LiveData<RecallFilterItems?> =
        Transformations.map(settings) { recallSetting -> recallSetting.notebookFilterItem }
    val tagFilterLiveData: LiveData<RecallFilterItems?> =
        Transformations.map(settings) { recallSetting -> recallSetting.tagFilterItem }
    /**
     * Built by NoteReviewApiSupplier on first use, so creating the ViewModel alone does not
     * construct the repository.
     */
    val api: NoteReviewRepository by lazy(NoteReviewApiSupplier)

    private class RangeTimesSupplier(
        private val application: Application
    ) : () -> List<String> {
        // Returns a fresh list each time it is invoked; the lazy delegate calls it once.
        override fun invoke(): List<String> {
            return application.applicationContext
                .resources
                .getStringArray(R.array.array_nrs_range_time)
                .toList()
        }
    }

    init {
        mpPushEnabled.run {
            // When settings change, the switch mirrors the setting's flag, gated by follow and
            // bindYx in the follow status.
            addSource(settings) {
                // This variable holds the follow status, not a flag. The switch is on only when
                // follow is true, bindYx is set and the setting enables it.
                val enabled = followStatus.value
                applyMpPushEnabled(enabled?.follow == true && enabled.bindYx && it.enableMpPush)
            }
        }
        mpPushEnabled.run {
            // The same rule is recomputed from the other side. The two loads in init may finish in
            // either order, so both sources are needed for the result to end up correct.
            addSource(followStatusLiveData) { status ->
                val enableMpPush = status?.follow == true
                        && status.bindYx
                        && (settingLiveData.value?.enableMpPush ?: false)
                applyMpPushEnabled(enableMpPush)
            }
        }
        xgPushEnabled.run {
            addSource(settings) {
                // This reads the current value instead of the emitted one; for a settings emission
                // the two are the same object.
                val enableXgPush = settingLiveData.value?.enableXgPush ?: false
                updateXgPushStatus(enableXgPush)
            }
        }
        pushEnabled.run {
            // Either push switch changing recomputes the combined flag.
            addSource(mpPushEnabled) {
                updatePushEnabled()
            }
        }
        pushEnabled.run {
            addSource(xgPushEnabled) {
                updatePushEnabled()
            }
        }
        // The two launches are independent, and neither waits for the other.
        viewModelScope.launch {
            followStatus.value = api.followStatus()
        }
        viewModelScope.launch {
            // When the repository returns null, a default is used. The default is also stored as
            // saved, so hasUnsavedChanges stays false until the user edits.
            val setting = api.getRecallSetting() ?: createDefaultSetting()
            savedSetting.value = setting
            settingLiveData.value = setting
        }
    }


    private fun createDefaultSetting(): RecallSetting = RecallSetting(
        type = 0,
        enableXgPush = false,
        enableMpPush = false,
        pushAt = timeList[defaultTimeIndex],
        recallPagesize = hourList[defaultHourIndex],
        recallNoteRangeType = RecallNoteRangeType.values()[0],
        filterType = FilterType.ALL_NOTE.value,
        notebookFilterItem = RecallFilterItems(RecallNoteFilterRangeType.RECALL_FILTER_ALL, null),
        tagFilterItem = RecallFilterItems(RecallNoteFilterRangeType.RECALL_FILTER_ALL, null),
    )

    /**
     * Updates only the local working copy. RecallSetting has copy(), so == compares fields, and an
     * unchanged setting causes no emission.
     */
    private fun saveSetting(setting: RecallSetting?) {
        if (setting == settingLiveData.value) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "saveRecallSetting no change")
            }
            return
        }
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "saveRecallSetting")
        }
        settingLiveData.value = setting
    }

    /**
     * Returns false without a request when no setting is loaded or the network is unreachable; in
     * the second case the user also gets a toast. Only a successful save moves savedSetting, which
     * makes hasUnsavedChanges false.
     */
    suspend fun saveSettingRemote(): Boolean {
        val setting = settingLiveData.value ?: return false
        if (DisplayUtils.isNetworkUnreachable(getApplication())) {
            showToastRes(R.string.event_no_network)
            return false
        }
        val saved = api.saveRecallSetting(setting)
        if (saved) {
            savedSetting.value = setting
        }
        return saved
    }

    /**
     * When switching to notebook or tag filtering, the matching filter item is set on the new
     * copy, falling back to RECALL_FILTER_ALL when it was null. Other filter types keep the copied
     * items as they are.
     */
    fun setFilterType(filterType: Int) {
        val setting = settingLiveData.value?.copy(filterType = filterType) ?: return
        val lastSetting = settingLiveData.value ?: return

        if (filterType == FilterType.NOTE_BOOK.value) {
            setting.notebookFilterItem = lastSetting.notebookFilterItem ?: RecallFilterItems(RecallNoteFilterRangeType.RECALL_FILTER_ALL, null)
        } else if (filterType == FilterType.TAG.value) {
            setting.tagFilterItem = lastSetting.tagFilterItem ?: RecallFilterItems(RecallNoteFilterRangeType.RECALL_FILTER_ALL, null)
        }
        saveSetting(setting)
    }


    fun setEnableMpPush(enableMpPush: Boolean) {
        val setting = settingLiveData.value ?: return
        if (setting.enableMpPush != enableMpPush) {
            saveSetting(setting.copy(enableMpPush = enableMpPush))
        }
    }


    /**
     * Read only by isNotebookRangeSelected.
     */
    private var notebookIndex: Int = 0
    fun setNotebookIndex(notebookIndex: Int) {
        this.notebookIndex = notebookIndex
    }

    /**
     * With allNotebook set, the list is ignored. Otherwise nulls are dropped, and a null list
     * gives GUID mode with a null list.
     */
    fun setNotebookFilter(filter: List<String?>?, allNotebook: Boolean) {
        val setting = settingLiveData.value ?: return
        val notebookFilterItem = if (allNotebook) {
            RecallFilterItems(RecallNoteFilterRangeType.RECALL_FILTER_ALL, null)
        } else {
            RecallFilterItems(RecallNoteFilterRangeType.RECALL_FILTER_GUID, filter?.filterNotNull())
        }
        if (setting.notebookFilterItem != notebookFilterItem) {
            saveSetting(
                setting.copy(notebookFilterItem = notebookFilterItem)
            )
        }
    }

    fun setRecallPagesize(pagesize: Int) {
        val setting = settingLiveData.value ?: return
        if (setting.recallPagesize != pagesize) {
            saveSetting(setting.copy(recallPagesize = pagesize))
        }
    }

    fun setPushAt(pushAt: String) {
        val setting = settingLiveData.value ?: return
        if (setting.pushAt != pushAt) {
            saveSetting(setting.copy(pushAt = pushAt))
        }
    }


    fun setRecallNoteRangeType(value: RecallNoteRangeType) {
        val setting = settingLiveData.value ?: return
        // Enum constants are singletons, so the identity check works as equality.
        if (setting.recallNoteRangeType !== value) {
            saveSetting(setting.copy(recallNoteRangeType = value))
        }
    }

    fun setTagFilter(filter: List<String?>?, allTag: Boolean) {
        val setting = settingLiveData.value ?: return
        val tagFilterItems = if (allTag) {
            RecallFilterItems(RecallNoteFilterRangeType.RECALL_FILTER_ALL, null)
        } else {
            RecallFilterItems(RecallNoteFilterRangeType.RECALL_FILTER_GUID, filter?.filterNotNull())
        }
        if (setting.tagFilterItem != tagFilterItems) {
            saveSetting(setting.copy(tagFilterItem = tagFilterItems))
        }
    }

    /**
     * Read only by isTagRangeSelected.
     */
    private var tagIndex: Int = 0
    fun setTagIndex(tagIndex: Int) {
        this.tagIndex = tagIndex
    }

    fun setFollowStatus(followStatus: FollowStatusData?) {
        this.followStatus.value = followStatus
    }

    /**
     * Changes the same flag as setEnableMpPush but writes directly, skipping the log lines.
     */
    fun setMpPushEnabled(enable: Boolean) {
        val setting = settingLiveData.value ?: return
        if (setting.enableMpPush != enable) {
            val newSetting = setting.copy(enableMpPush = enable)
            settingLiveData.value = newSetting
        }
    }

    /**
     * Always emits, even when the value is unchanged. The settings observer then runs
     * updateXgPushStatus, which can post false over this value when system notifications are off.
     */
    fun setEnableXgPush(enableXgPush: Boolean) {
        val setting = settingLiveData.value ?: return
        settingLiveData.value = setting.copy(enableXgPush = enableXgPush)
        xgPushEnabled.postValue(enableXgPush)
    }

    /**
     * Forces the switch off only when system notifications are disabled; otherwise the current
     * value is left as it is.
     */
    fun checkXgPushState(context: Context) {
        val isEnable = isNotificationEnabled(context)
        if (isEnable) {
            //仙缘推送是否开关 开关打开，可以对用户进行设置
            Log.d(TAG, "checkXgPushState: System has opened the push,let user to decide")
            return
        }
        //仙缘推送是否开关 开关关闭，关闭用户的推送选项
        Log.d(
            TAG,
            "checkXgPushState: System has shut down the push,close the option for user"
        )
        xgPushEnabled.postValue(false)
    }

    fun getRangeTimesList(): List<String> = rangeTimes


    override fun onCleared() {
        super.onCleared()
    }

    /**
     * A null count from the repository is reported as 0.
     */
    suspend fun getNoteCount(): Int {
        return api.queryNotesCount() ?: 0
    }

    /**
     * Returns true only when the two settings differ and at least one listed field differs, or
     * when one side is null. pushAt uses TextUtils.equals, so two null times count as equal.
     */
    fun hasUnsavedChanges(): Boolean {
        val setting = settingLiveData.value
        val lastSetting = savedSetting.value
        return setting != lastSetting && (setting == null || lastSetting == null
                || setting.type != lastSetting.type
                || setting.enableXgPush != lastSetting.enableXgPush
                || setting.enableMpPush != lastSetting.enableMpPush
                || !TextUtils.equals(setting.pushAt, lastSetting.pushAt)
                || setting.recallPagesize != lastSetting.recallPagesize
                || setting.recallNoteRangeType != lastSetting.recallNoteRangeType
                || setting.filterType != lastSetting.filterType
                || setting.notebookFilterItem != lastSetting.notebookFilterItem
                || setting.tagFilterItem != lastSetting.tagFilterItem)
    }

    /**
     * True only for notebook filtering in GUID mode while notebookIndex is 0.
     */
    fun isNotebookRangeSelected(): Boolean {
        val setting = settingLiveData.value ?: return false
        return setting.filterType == FilterType.NOTE_BOOK.value && setting.notebookFilterItem?.filterRangeType == RecallNoteFilterRangeType.RECALL_FILTER_GUID && notebookIndex == 0
    }

    fun isTagRangeSelected(): Boolean {
        val setting = settingLiveData.value ?: return false
        return setting.filterType == FilterType.TAG.value && setting.tagFilterItem?.filterRangeType == RecallNoteFilterRangeType.RECALL_FILTER_GUID && tagIndex == 0
    }

    /**
     * A null switch counts as off. The postValue result reaches observers later, on the main
     * thread.
     */
    private fun updatePushEnabled() {
        val pushEnabled = mpPushEnabled.value == true || xgPushEnabled.value == true
        this.pushEnabled.postValue(pushEnabled)
    }

    /**
     * Skips equal values, so observers, including pushEnabled, are not notified again for a value
     * that did not change.
     */
    private fun applyMpPushEnabled(enabled: Boolean) {
        mpPushEnabled.apply {
            if (value != enabled) {
                value = enabled
            }
        }
    }

    /**
     * The user's choice is kept only while system notifications are enabled; otherwise false is
     * posted regardless of isOn.
     */
    private fun updateXgPushStatus(isOn: Boolean) {
        val application = getApplication<Application>()
        val isEnable = isNotificationEnabled(application.applicationContext)
        if (isEnable) {
            //仙缘推送是否开关 开关打开，可以对用户进行设置
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "updatePushStatus: System has opened the push,let user to decide")
            }
            xgPushEnabled.postValue(isOn)
            return
        }
        //仙缘推送是否开关 开关关闭，关闭用户的推送选项
        if (Logger.isLoggable(3, null)) {
            Logger.log(
                3, null, null,
                "updatePushStatus: System has shut down the push,close the option for user"
            )
        }
        xgPushEnabled.postValue(false)
    }

    companion object {
        /**
         * Supplies the lazy api delegate with a new NoteReviewRepository.
         */
        private object NoteReviewApiSupplier : () -> NoteReviewRepository {
            override operator fun invoke(): NoteReviewRepository {
                return NoteReviewRepository()
            }

        }
    }

}
