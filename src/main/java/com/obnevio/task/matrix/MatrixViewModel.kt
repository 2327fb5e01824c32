/*
 * Keeps the state of a task priority matrix screen: the quadrants, each quadrant's sort type and
 * tasks, and the task list filter. The settings model lives in taskSettingFlow, and quadrantItems
 * is a mutable list taken from it once, on first use. Later changes edit that list in place, and
 * saveTaskSetting copies it into a fresh settings model. refreshData loads tasks for the current
 * filter key and filter index on the IO dispatcher, then sorts them into quadrants on the main
 * thread and emits a new QuadrantModel. Settings also travel to and from the server, and a server
 * copy replaces the local one only when its updateTime is late enough.
 */
package com.obnevio.task.matrix

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.evernote.task.model.Task
import com.obnevio.R
import com.obnevio.task.calendar.common.CalendarNoteDataLoader
import com.obnevio.task.calendar.common.CommonCode
import com.obnevio.task.main.helper.TaskSettingHelper
import com.obnevio.task.main.model.TaskSettingModel
import com.obnevio.task.matrix.helper.TaskPriorityHelper
import com.obnevio.task.matrix.http.TaskSettingRepository
import com.obnevio.task.matrix.model.MatrixItem
import com.obnevio.task.matrix.model.QuadrantModel
import com.obnevio.task.task.comparator.DueTimeComparator
import com.obnevio.task.task.comparator.PriorityComparator
import com.obnevio.task.task.comparator.TitleComparator
import com.obnevio.task.task.model.RxBusTaskSortOption
import comparators.TaskSortComparator
import comparators.TaskTimeComparator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging3.Timber as AppLogger

class MatrixViewModel(application: Application) : AndroidViewModel(application) {

    private val taskSettingFlow = MutableStateFlow(TaskSettingHelper.loadSetting())

    /**
     * Built once from the settings present on first use. Later replacements of
     * taskSettingFlow.value do not rebuild it, so code that changes quadrants edits these same
     * MatrixItem objects.
     */
    private val quadrantItemsLazy = lazy { taskSettingFlow.value.quadrants.toMutableList() }
    private val quadrantItems by quadrantItemsLazy
    val quadrantFlow = MutableStateFlow(QuadrantModel(quadrantItems))

    private val filterNamesLazy = lazy {
        MutableStateFlow<Array<String>>(emptyArray())
    }
    private val filterNamesFlow by filterNamesLazy
    /**
     * If the resource lookup throws, the default is used instead, so construction does not fail.
     */
    private val initialFilterTitle: String = runCatching {
        getApplication<Application>().getString(R.string.filter_all_task)
    }.getOrDefault("")
    /**
     * Pairs a task list key with its display title. refreshData reads the key and passes it as
     * taskListGuid.
     */
    val taskListFilterFlow = MutableStateFlow("all_task_list" to initialFilterTitle)
    /**
     * refreshData passes this value to the loader as the filter argument.
     */
    val selectedFilterIndexFlow = MutableStateFlow(0)

    private val sortByPriorityComparator by lazy(LazyThreadSafetyMode.NONE) { TaskSortComparator(true) }
    private val sortByTimeComparator by lazy(LazyThreadSafetyMode.NONE) { DueTimeComparator(descending = false) }
    private val sortByDueComparator by lazy(LazyThreadSafetyMode.NONE) { PriorityComparator() }
    private val sortByTitleComparator by lazy(LazyThreadSafetyMode.NONE) { TitleComparator() }

    private val httpService by lazy(LazyThreadSafetyMode.NONE) { TaskSettingRepository() }

    private val taskSetting: TaskSettingModel get() = taskSettingFlow.value
    val selectedFilterIndex: Int get() = selectedFilterIndexFlow.value

    /**
     * A non-negative priorityLevel targets the quadrant with that level, and nothing changes if no
     * quadrant matches. A negative level changes the global sort type instead. In both cases the
     * settings are saved and sent.
     */
    fun updateTaskSort(option: RxBusTaskSortOption) {
        val model = taskSetting
        if (option.priorityLevel >= 0) {
            quadrantItems.firstOrNull {
                it.priorityLevel == option.priorityLevel
            }?.taskSortType = option.taskSortType
        } else {
            model.taskSortType = option.taskSortType
        }
        saveTaskSetting(model)
    }

    /**
     * Moves the quadrant at from to position to, then renumbers every sortIndex from 1. For
     * example, moving index 0 to 2 in [A,B,C,D] gives [B,C,A,D] with indices 1,2,3,4. Any
     * exception is swallowed, and the same list object is returned in every case.
     */
    fun swapQuadrants(from: Int, to: Int): MutableList<MatrixItem> {
        runCatching {
            if (AppLogger.isLoggable(3, null)) {
                AppLogger.log(3, null, null, " MatrixViewModel  quadrantSwap $from $to ")
            }
            val item = quadrantItems.removeAt(from)
            quadrantItems.add(to, item)
            for ((index, innerItem) in quadrantItems.withIndex()) {
                innerItem.sortIndex = index + 1
                if (AppLogger.isLoggable(3, null)) {
                    AppLogger.log(3, null, null, " MatrixViewModel  quadrantSwap ps ${innerItem.priorityLevel} ${innerItem.sortIndex} ")
                }
            }
        }
        return quadrantItems
    }

    val filterNames: Array<String>
        get() {
            // Filled with the localized names on first read. Later reads return the cached array
            // without touching resources.
            if (filterNamesFlow.value.isEmpty()) {
                val application = getApplication<Application>()
                filterNamesFlow.value = arrayOf(
                        application.getString(R.string.filter_all_task),
                        application.getString(R.string.filter_today_task),
                        application.getString(R.string.filter_recent_3_day_task),
                        application.getString(R.string.filter_recent_7_day_task),
                        application.getString(R.string.filter_current_month_task),
                        application.getString(R.string.filter_no_due_task),
                        application.getString(R.string.filter_un_completed_task),
                )
            }
            return filterNamesFlow.value
        }

    fun refreshData() {
        // The query runs off the main thread. Quadrant lists are only touched after switching back
        // to Main.
        viewModelScope.launch(Dispatchers.IO) {
            val data = TaskPriorityHelper.loadTaskByWhereClause(
                    taskListGuid = filterKey,
                    filter = selectedFilterIndex
            )
            // Tasks whose priorityLevel matches no quadrant are left out of the result.
            val taskMap=data.groupBy { it.priorityLevel }
            withContext(Dispatchers.Main) {
                for (item in quadrantItems) {
                    val priorityLevel = item.priorityLevel
                    val taskSortType = item.taskSortType
                    val tasks = taskMap[priorityLevel]
                    // Maps the quadrant's sort type to a comparator. Type 1 uses DueTimeComparator
                    // ascending, 2 uses PriorityComparator and 3 uses TitleComparator. Any other
                    // value, including 0, uses TaskSortComparator(true).
                    val comparator: Comparator<in Task> = when (taskSortType) {
                        1 -> sortByTimeComparator
                        2 -> sortByDueComparator
                        3 -> sortByTitleComparator
                        else -> sortByPriorityComparator
                    }
                    // Tasks in state 1 use the quadrant's sort order and come first
                    val tasksByState = tasks?.groupBy {
                        it.taskState == 1
                    }
                    // Tasks in other states always use TaskTimeComparator(true), whatever the
                    // quadrant's sort type. A quadrant with no tasks gets an empty list.
                    item.tasks = tasksByState?.get(true)?.sortedWith(comparator)
                            .orEmpty() + tasksByState?.get(false)?.sortedWith(TaskTimeComparator(true)).orEmpty()
                }
                // Emits a new wrapper around the same list object.
                quadrantFlow.tryEmit(QuadrantModel(quadrantItems))
            }
        }
    }

    fun refreshTaskSettingConfig() {
        viewModelScope.launch {
            runCatching {
                // Errors from the request or from reading the response are caught by runCatching
                // and leave local state unchanged.
                httpService.fetchSetting().apply {
                    if (isSuccessful) {
                        val taskSettingResponse = body()
                        val settingResponse = taskSettingResponse?.data
                        val isCodeNone = taskSettingResponse?.code == CommonCode.NONE
                        if (isCodeNone && settingResponse != null) {
                            val ebguidList = settingResponse.notebookGuids
                            // Notebook guids are refreshed for every valid response, even when its
                            // settings are older than the local ones.
                            CalendarNoteDataLoader.refreshNotebookGuids(ebguidList ?: emptyList())
                            val oldUpdateTime = taskSetting.updateTime
                            // Server settings win on an equal or later updateTime. Older ones are
                            // ignored apart from the guid refresh above.
                            if (settingResponse.updateTime >= oldUpdateTime) {
                                TaskPriorityHelper.applySettings(settingResponse)
                                taskSettingFlow.value = settingResponse
                                // Only sortIndex is copied, matched by priorityLevel. Local
                                // quadrant objects keep their own sort types and tasks, and server
                                // quadrants with no local match are skipped.
                                for (newItem in settingResponse.quadrants) {
                                    quadrantItems.firstOrNull {
                                        it.priorityLevel == newItem.priorityLevel
                                    }?.sortIndex = newItem.sortIndex
                                }
                                // Reorders the local list to the server's order. For example,
                                // indices 2,1,3,4 put the second item first.
                                quadrantItems.sortBy { it.sortIndex }
                            }
                            if (AppLogger.isLoggable(3, null)) {
                                AppLogger.log(3, null, null, " MatrixViewModel  refreshTaskSettingConfig ")
                            }
                        }
                    }
                }
            }
        }
    }

    val filterKey get() = taskListFilterFlow.value.first

    val filterTitle get() = taskListFilterFlow.value.second

    /**
     * tryEmit on a MutableStateFlow always sets the value, so the next refreshData uses the new
     * index.
     */
    fun setSelectedFilterIndex(index: Int) {
        selectedFilterIndexFlow.tryEmit(index)
    }

    /**
     * The new key and title take effect on the next refreshData.
     */
    fun setTaskListFilter(guid: String, title: String) {
        taskListFilterFlow.tryEmit(guid to title)
    }

    /**
     * A null model falls back to the current settings. Only its taskSortType is kept, and the
     * quadrants are taken from quadrantItems.
     */
    fun saveTaskSetting(model: TaskSettingModel?) {
        runCatching {
            val setting = model ?: taskSetting
            val oldUpdateTime = setting.updateTime
            // Keep the update time increasing even when the stored one lies in the future
            val newUpdateTime = if (oldUpdateTime > System.currentTimeMillis()) {
                oldUpdateTime + 1000
            } else {
                System.currentTimeMillis()
            }
            val newModel = TaskSettingModel(setting.taskSortType, quadrantItems, newUpdateTime)
            // The local model is applied and published before the network call, so local state
            // does not wait on the server.
            viewModelScope.launch {
                TaskPriorityHelper.applySettings(newModel)
                taskSettingFlow.value = newModel
                // A failed request yields null, and the local model stays in place.
                runCatching { httpService.updateSetting(newModel) }.getOrNull()?.apply {
                    if (isSuccessful) {
                        val taskSettingResponse = body()
                        val settingResponse = taskSettingResponse?.data
                        val isCodeNone = taskSettingResponse?.code == CommonCode.NONE
                        if (isCodeNone) {
                            // The server copy replaces the local one only if it is strictly newer
                            // than the time just written.
                            if (settingResponse != null && settingResponse.updateTime > newUpdateTime) {
                                TaskPriorityHelper.applySettings(settingResponse)
                                taskSettingFlow.value = settingResponse
                            }
                            if (AppLogger.isLoggable(3, null)) {
                                AppLogger.log(3, null, null, " MatrixViewModel  setTaskSetting ")
                            }
                        }
                    }
                }
            }
        }
    }

}
