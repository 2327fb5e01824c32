/*
 * Builds the grouped month list and lets its sections collapse and expand. fillData splits tasks
 * and schedule events into unfinished and finished groups, sorts notes newest first, and lays out
 * up to three sections (notes, then job, then finished), each a TaskCategoryInfo header followed
 * by its children. categoryItemsMap remembers each section's children so hideCategoryList and
 * showCategoryList can remove them or put them back under their header. Every operation ends by
 * passing the one shared Items to the callback.
 */
package com.obnevio.task.calendar.month

import logging3.Timber as AppLogger
import com.evernote.task.model.Task
import com.evernote.task.model.TaskCategoryInfo
import com.obnevio.task.calendar.common.CalendarDataLoader
import com.obnevio.task.calendar.common.CalendarNote
import com.obnevio.task.calendar.common.IEventCategory
import com.obnevio.task.calendar.common.ScheduleEvent
import me.drakeet.multitype.Items
import text.StringDefaults

class MonthListDataWrapper(
    jobList: String,
    finishedList: String,
    notesList: String,
    private val callback: (Items) -> Unit
) {

    /**
     * Maps each header shown by the last fillData call to its child list; only sections with at
     * least one child get an entry.
     */
    private val categoryItemsMap = mutableMapOf<TaskCategoryInfo, List<IEventCategory>>()

    // 工作列表的任务(包含日程)集合
    private val jobItems = mutableListOf<IEventCategory>()

    // 完成列表集合
    private val finishedItems = mutableListOf<IEventCategory>()

    // 随选列表集合
    private val notesItems = mutableListOf<IEventCategory>()

    // 工作列表分类
    private val jobCategoryInfo = TaskCategoryInfo().apply {
        isExpanded = true
        categoryName = jobList
        categoryId = jobList
    }
    // 完成列表分类
    private val finishedCategoryInfo = TaskCategoryInfo().apply {
        isExpanded = true
        categoryName = finishedList
        categoryId = finishedList
    }

    // 随选列表分类
    private val notesCategoryInfo = TaskCategoryInfo().apply {
        isExpanded = true
        categoryName = notesList
        categoryId = notesList
    }

    // 所有集合调整后的列表数据
    internal val adapter = Items()

    fun fillData(
        tasks: List<Task>,
        events: List<ScheduleEvent>,
        notes: List<CalendarNote>
    ) {
        adapter.clear()
        jobItems.clear()
        finishedItems.clear()
        notesItems.clear()
        categoryItemsMap.clear()
        // With no tasks, events or notes, the list holds only an EmptyItem and categoryItemsMap
        // stays empty, so hide and show just re-send that list.
        if (tasks.isNullOrEmpty() && events.isNullOrEmpty() && notes.isNullOrEmpty()) {
            // en: show empty view
            // chs: 默认数据
            // cht: 預設資料
            adapter.add(EmptyItem())
            callback.invoke(adapter)
            return
        }
        runCatching {
            val mixedEvents = arrayListOf<IEventCategory>()
            mixedEvents.addAll(tasks)
            mixedEvents.addAll(events)
            // Tasks and events are sorted together; entries under key false become job items and
            // those under true finished items, while notes are handled separately.
            val eventsMap = CalendarDataLoader.sortMonthListEvents(mixedEvents)
            eventsMap[false]?.takeIf { it.isNotEmpty() }?.let {
                jobItems.addAll(it)
            }
            eventsMap[true]?.takeIf { it.isNotEmpty() }?.let {
                finishedItems.addAll(it)
            }
            // 随选集合按照倒叙进行排序
            val comparator =
                Comparator<CalendarNote> { t, u -> compareValues(u.createTime, t.createTime) }
            // Ties in createTime fall back to the collator on titles, with a null title compared
            // as an empty string; for example createTime 9 comes before 5, and two notes at 7
            // titled b and a come out a, b.
            val notesComparator = Comparator<CalendarNote> { t, u ->
                var result = comparator.compare(t, u)
                if (result == 0) {
                    result = CalendarDataLoader.collator.compare(
                        StringDefaults.orDefault(
                            t.title,
                            ""
                        ), StringDefaults.orDefault(u.title, "")
                    )
                }
                result
            }
            val sortedNotes = notes.sortedWith(notesComparator)
            // Notes go first in the list, then the job section, then the finished section; each
            // header records its child count and is forced expanded.
            if (sortedNotes.isNotEmpty()) {
                notesCategoryInfo.setChildCount(sortedNotes.size)
                notesCategoryInfo.isExpanded = true
                adapter.add(notesCategoryInfo)
                adapter.addAll(sortedNotes)
                categoryItemsMap[notesCategoryInfo] = sortedNotes
            }
            if (jobItems.isNotEmpty()) {
                jobCategoryInfo.setChildCount(jobItems.size)
                jobCategoryInfo.isExpanded = true
                adapter.add(jobCategoryInfo)
                adapter.addAll(jobItems)
                categoryItemsMap[jobCategoryInfo] = jobItems
            }
            if (finishedItems.isNotEmpty()) {
                finishedCategoryInfo.setChildCount(finishedItems.size)
                finishedCategoryInfo.isExpanded = true
                adapter.add(finishedCategoryInfo)
                adapter.addAll(finishedItems)
                categoryItemsMap[finishedCategoryInfo] = finishedItems
            }
            // If anything above throws, the error is only logged and the callback is not invoked,
            // so the adapter may hold a partly built list.
            callback.invoke(adapter)
        }.onFailure {
            if (AppLogger.isLoggable(3, null)) {
                AppLogger.log(3, null, null, "MonthListDataWrapper fillData error $it")
            }
        }
    }

    fun getAdapter(): Items {
        return adapter
    }

    /**
     * The header stays in the list and only its children are removed; an unknown id leaves the
     * list unchanged but still triggers the callback.
     */
    fun hideCategoryList(categoryId: String?) {
        runCatching {
            val categoryInfo = categoryItemsMap.keys.firstOrNull {
                it.categoryId == categoryId
            }
            categoryInfo?.let {
                val removeItems = categoryItemsMap[it]
                removeItems?.let { items ->
                    adapter.removeAll(items)
                }
            }
            callback.invoke(adapter)
        }.onFailure {
            if (AppLogger.isLoggable(3, null)) {
                AppLogger.log(3, null, null, "MonthListDataWrapper hideCategoryList error $it")
            }
        }
    }

    /**
     * Children are reinserted directly after the header's current index, in their stored order.
     */
    fun showCategoryList(categoryId: String?) {
        runCatching {
            val categoryInfo = categoryItemsMap.keys.firstOrNull {
                it.categoryId == categoryId
            }
            categoryInfo?.let {
                val addItems = categoryItemsMap[it]
                val position = adapter.indexOf(it)
                addItems?.let { items ->
                    adapter.addAll(position + 1, items)
                }
            }
            callback.invoke(adapter)
        }.onFailure {
            if (AppLogger.isLoggable(3, null)) {
                AppLogger.log(3, null, null, "MonthListDataWrapper showCategoryList error $it")
            }
        }
    }
}
