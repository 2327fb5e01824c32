/*
 * Decides whether the current year's festivals still need fetching and, if so, runs the fetch on
 * the IO dispatcher. The database helper and the API client are built lazily on first access. An
 * in-memory year map is checked before the database is queried.
 */
package com.obnevio.task.calendar.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.obnevio.mindmap.export.MindMapUtils
import com.obnevio.task.calendar.common.FlowBusEntity
import com.obnevio.task.calendar.helper.FestivalDbHelper
import com.obnevio.task.calendar.helper.SyncEventBus
import com.obnevio.task.calendar.http.AuthHeaderProvider as FestivalApi
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class FestivalViewModel(application: Application) : AndroidViewModel(application) {

    private val helperLazy = lazy { FestivalDbHelper() }
    private val apiLazy = lazy { FestivalApi() }
    internal val helper: FestivalDbHelper get() = helperLazy.value
    internal val api: FestivalApi get() = apiLazy.value
    /**
     * Maps a year to whether its festivals count as loaded, kept in insertion order.
     */
    internal val loadedYears = LinkedHashMap<Int, Boolean>()


    init {
        viewModelScope.launch {
            SyncEventBus.flowBus.collect {
                if (!MindMapUtils.isScopeActive(this@launch)) return@collect
                when (it) {
                    is FlowBusEntity.FestivalBusEntity -> {

                    }
                    else -> {}
                }
            }
        }
    }

    // Fetches the current year's festivals unless they are already known or stored locally
    fun loadCurrentYearFestivals() {
        val year = Calendar.getInstance().get(Calendar.YEAR)
        // An entry for the year decides on its own; only a missing entry falls back to the
        // database. For example, loadedYears[2024] = false still triggers a fetch even if 2024 is
        // stored.
        if (loadedYears[year] ?: helper.hasFestival(year)) return
        viewModelScope.launch(Dispatchers.IO) { getFestivalByYearCoroutine(year) }
    }

}
