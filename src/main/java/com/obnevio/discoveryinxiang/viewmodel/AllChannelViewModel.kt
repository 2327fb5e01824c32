/*
 * Holds the channel-management state for a discovery screen: the full category list from
 * fetchAllChannelInfo, the user's saved channels in mineChannels, and the editable
 * selected/unselected copies that the UI changes in edit mode. When toggleEditMode leaves edit
 * mode, it sends the selected ids to ChannelRepository. On success it makes them the new
 * mineChannels, prunes recentIds and recomputes the tracked position. saveChannelChanges rolls the
 * editable copies back to mineChannels if the save failed or editing is still on. A fetch must
 * succeed first, because toggleEditMode does nothing while defaultChannels is empty.
 */
package com.obnevio.discoveryinxiang.viewmodel

import app.sync.SyncUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evernote.AppPreferences
import com.evernote.client.tracker.Tracker
import com.evernote.util.AccountUtils
import com.obnevio.discoveryinxiang.model.AllChannel
import com.obnevio.discoveryinxiang.model.CategoryInfo
import com.obnevio.discoveryinxiang.model.RefreshRecommend
import com.obnevio.discoveryinxiang.repository.ChannelRepository
import either.Either
import kotlinx.coroutines.launch

class AllChannelViewModel : ViewModel() {
    val defaultId = -1

    // 编辑模式
    val editMode = MutableLiveData(false)

    // 我的频道
    val mineChannels = MutableLiveData<ArrayList<CategoryInfo>>()

    // 是否有分类开启了提醒
    val hasReminder = MutableLiveData<Boolean>(false)

    // 全部频道
    private val defaultChannels = arrayListOf<CategoryInfo>()

    // 提醒开关事件
    val reminderEvent = MutableLiveData<NotifyItem>()

    // Loading
    val loadStatus = MutableLiveData<ChannelViewModel2>()

    // 全部频道选中频道
    val selectedChannels = MutableLiveData<ArrayList<CategoryInfo>>()

    // 全部频道未选中频道
    val unselectedChannels = MutableLiveData<ArrayList<CategoryInfo>>()

    // 选中/未选中频道列表是否为空
    val channelCounts = MutableLiveData<DataStatus>()

    /**
     * Working copy of the current position, kept next to positionState; a categoryId of defaultId
     * means no specific category is tracked, and saveChannelChanges restores this from
     * positionState on rollback.
     */
    private var position = SelectedItem(0, defaultId)

    // 记录首页选中位置
    val positionState = MutableLiveData(SelectedItem(position.position, position.categoryId))

    // 请求是否完成
    val fetchDone = MutableLiveData<Boolean>()

    // 全部频道界面使用的状态
    val fetchStatus = MutableLiveData<ChannelViewModel2>()

    // 记录最近访问的 Category Id 列表
    private val recentIds = arrayListOf<Int>()

    // 从最近访问列表中移除的 Category Id
    val recentIdsLive = MutableLiveData<ArrayList<Int>>()

    /**
     * 开启关闭编辑模式
     */
    fun toggleEditMode() {
        // Nothing can be edited until a fetch has filled defaultChannels, so the toggle and its
        // tracking event are both skipped.
        if (defaultChannels.isEmpty()) return
        // 退出编辑模式时保存已选频道
        if (editMode.value == true) {
            // editMode is read before the flip below posts the new value, so true here means the
            // user is leaving edit mode and the current selection must be saved.
            loadStatus.postValue(ChannelViewModel2.PROCESSING)
            val selectedIds = getSelectedIds()
            viewModelScope.launch {
                val result = ChannelRepository.updateChannel(selectedIds)
                // Only a successful save turns the edited selection into mineChannels; on Left,
                // mineChannels keeps the old list so saveChannelChanges can roll back to it.
                if (result is Either.Right) {
                    pruneRecentIds(selectedIds)
                    selectedChannels.value?.let {
                        mineChannels.postValue(ArrayList(it))
                        // Recomputes the position against the new order; for example, if the
                        // tracked category now sits at index 2, the position becomes 3.
                        updatePosition(it)
                    }
                    loadStatus.postValue(ChannelViewModel2.SUCCESS)
                }
                if (result is Either.Left) {
                    loadStatus.postValue(ChannelViewModel2.FAILURE)
                }
            }
        }
        // postValue is asynchronous, so editMode.value still holds the old state for the rest of
        // this call; the not-null assertion relies on the initial false.
        editMode.postValue(!editMode.value!!)
        val userMap = hashMapOf<String, String>()
        SyncUtils.putUserId(userMap, "userid")
        Tracker.trackEvent(
            "discover",
            "channel",
            "collect_page_edit_click",
            null,
            userMap
        )
    }

    /**
     * 删除频道
     */
    fun onCategoryDeleted(info: CategoryInfo) {
        // 如果删除的id等于当前位置的id, 则重置为零
        if (info.id == position.categoryId) {
            // Falls back to position 0 with no category, which also makes saveChannelChanges post
            // RefreshRecommend.
            position.position = 0
            position.categoryId = defaultId
        }
        updateChannelCounts()
    }

    /**
     * 开关 mute/unMuted
     */
    fun onReminderChanged(
        info: CategoryInfo,
        mutedNow: Boolean,
        index: Int,
        inEditMode: Boolean
    ) {
        // The reminder start time is stored per account and category, under the account's userId
        // joined to the category id with an underscore.
        AppPreferences.writeStringValue(
            AccountUtils.accountManager().getAccount().userId().toString() + "_" + info.id,
            info.reminderStartTime
        )
        reminderEvent.postValue(NotifyItem(index, mutedNow, inEditMode))
        // Recomputed from defaultChannels, so it reflects the showReminder flags as they stand in
        // that list when this is called.
        hasReminder.postValue(hasShowReminder(defaultChannels))
    }

    /**
     * 记录当前位置
     */
    fun setPositionFor(index: Int, info: CategoryInfo?) {
        val tempId = info?.id ?: defaultId
        val newPosition = index
        position.categoryId = tempId
        position.position = newPosition
        // These change fields of the existing SelectedItem in place and set no new value, so
        // positionState observers are not notified until updatePosition posts one.
        positionState.value?.position = newPosition
        positionState.value?.categoryId = tempId
    }

    fun updateChannelCounts() {
        // Posts only when both lists have been set; before the first successful fetch nothing is
        // emitted.
        selectedChannels.value?.let { selected ->
            unselectedChannels.value?.let { unselected ->
                channelCounts.postValue(
                    DataStatus(
                        selected.isEmpty(),
                        unselected.isEmpty()
                    )
                )
            }
        }
    }

    /**
     * Keeps at most five ids, with the most recent last, and returns the evicted oldest id or
     * null. For example, touching 2 on [1,2,3] gives [1,3,2] and null, and touching 6 on
     * [1,2,3,4,5] gives [2,3,4,5,6] and returns 1.
     */
    fun touchRecentId(categoryId: Int): Int? {
        if (recentIds.contains(categoryId)) {
            if (recentIds.indexOf(categoryId) != recentIds.size - 1) {
                recentIds.remove(categoryId)
                recentIds.add(recentIds.size, categoryId)
            }
        } else {
            recentIds.add(recentIds.size, categoryId)
            if (recentIds.size > 5) {
                return recentIds.removeAt(0)
            }
        }
        return null
    }

    fun saveChannelChanges() {
        // Rolls back when the last save failed or the user leaves while still editing: selected
        // returns to mineChannels and unselected to every other category.
        if (loadStatus.value == ChannelViewModel2.FAILURE || editMode.value == true) {
            // 改动后, 要取消的保留, 增加的去掉, 回到未改动前
            mineChannels.value?.let { mine ->
                selectedChannels.postValue(ArrayList(mine))
                // List minus drops every element equal to one in mine and keeps the
                // defaultChannels order.
                val combined = ArrayList(defaultChannels - mine)
                unselectedChannels.postValue(ArrayList(combined))
                channelCounts.postValue(
                    DataStatus(
                        mine.isEmpty(),
                        combined.isEmpty()
                    )
                )
            }
            position.position = positionState.value?.position ?: 0
            position.categoryId = positionState.value?.categoryId ?: defaultId
        }
        // setValue is used, not postValue, so this must run on the main thread and the change is
        // visible at once.
        loadStatus.value = ChannelViewModel2.NORMAL
        editMode.postValue(false)
        com.obnevio.rxbus.RxBus.getDefault().post(
            AllChannel(
                false
            )
        )
        if (position.categoryId == defaultId) {
            // 只有重置"推荐"分类, 首页才会更新
            com.obnevio.rxbus.RxBus.getDefault().post(RefreshRecommend(true))
        }
    }

    /**
     * 刷新全部频道的数据
     * fromAllChannel = true --> 更新fetchStatus
     * fromAllChannel = false --> 更新fetchDone
     */
    fun fetchAllChannelInfo(fromAllChannel: Boolean) {
        if (fromAllChannel) fetchStatus.postValue(ChannelViewModel2.PROCESSING)
        viewModelScope.launch {
            val result = ChannelRepository.fetchAllChannel()
            if (result is Either.Right) {
                val response = result.b
                val mine = arrayListOf<CategoryInfo>()
                // mine follows the order of response.mine, and ids with no match in
                // response.default are dropped; for example, mine [5,2,9] with default ids [2,5]
                // gives [5,2].
                response.mine.forEach { mineId ->
                    response.default.forEach { categoryInfo ->
                        if (mineId == categoryInfo.id) mine.add(categoryInfo)
                    }
                }
                // Every default category not picked into mine, kept in default order.
                val unSelected = ArrayList(response.default - mine)
                mineChannels.postValue(mine)
                unselectedChannels.postValue(unSelected)
                selectedChannels.postValue(ArrayList(mine))
                channelCounts.postValue(
                    DataStatus(
                        mine.isEmpty(),
                        unSelected.isEmpty()
                    )
                )
                // The list is refilled only on success, so a failed refresh leaves the previous
                // list in place for toggleEditMode and saveChannelChanges.
                defaultChannels.clear()
                defaultChannels.addAll(response.default)
                hasReminder.postValue(hasShowReminder(defaultChannels))
                // fromAllChannel decides which LiveData reports the outcome, so each caller
                // observes only its own result.
                if (fromAllChannel) {
                    fetchStatus.postValue(ChannelViewModel2.SUCCESS)
                } else {
                    fetchDone.postValue(true)
                }
            }
            if (result is Either.Left) {
                if (logging3.Timber.isLoggable(6, null)) {
                    logging3.Timber.log(6, null, null, result.a.message.toString())
                }
                if (fromAllChannel) {
                    fetchStatus.postValue(ChannelViewModel2.FAILURE)
                } else {
                    fetchDone.postValue(false)
                }
            }
        }
    }

    private fun hasShowReminder(channels: List<CategoryInfo>): Boolean {
        channels.forEach {
            if (it.showReminder) {
                return true
            }
        }
        return false
    }

    /**
     * Drops recent ids that no longer appear in channelIds, keeps the order of the rest and posts
     * the dropped ids. For example, recent [3,7,8] with channelIds [3,8] leaves [3,8] and posts
     * [7]; if nothing is dropped, nothing is posted.
     */
    internal fun pruneRecentIds(channelIds: List<Int>) {
        // 找出已删除的id
        val added = arrayListOf<Int>()
        recentIds.forEach {
            if (!channelIds.contains(it)) {
                added.add(it)
            }
        }
        if (added.isNotEmpty()) {
            // 从最近访问列表中移除已删除的id
            val temp = recentIds - added
            recentIds.clear()
            recentIds.addAll(temp)
            recentIdsLive.postValue(added)
        }
    }

    /**
     * The position is the list index plus one. If the tracked category is not in the list,
     * including defaultId, the position stays as it was; for example, ids [7,9] with 9 tracked
     * give position 2.
     */
    internal fun updatePosition(selectedChannels: ArrayList<CategoryInfo>) {
        // 重置一下位置
        for (i in selectedChannels.indices) {
            if (selectedChannels[i].id == position.categoryId) {
                position.position = i + 1
            }
        }
        positionState.postValue(SelectedItem(position.position, position.categoryId))
    }

    /**
     * Empty when selectedChannels has never been set.
     */
    fun getSelectedIds(): List<Int> {
        return selectedChannels.value?.map { it.id } ?: emptyList()
    }

    fun isDefaultChannelsEmpty(): Boolean {
        return defaultChannels.isEmpty()
    }
}
