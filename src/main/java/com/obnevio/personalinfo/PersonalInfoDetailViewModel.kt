/*
 * Holds the statistics state for one selected info type and time range, loading totals from
 * PersonalInfoStatisticsRepository and exposing them as LiveData. Totals are cached per type and
 * range, and a version counter discards results from loads that a newer selection has replaced.
 * selectType must run before selectRange has any effect.
 */
package com.obnevio.personalinfo

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

class PersonalInfoDetailViewModel : ViewModel() {
    private val repository = PersonalInfoStatisticsRepository()
    /**
     * Only successful totals are stored, so a failed range is requested again next time.
     */
    private val cache = linkedMapOf<Pair<UserInfoType, TimeRange>, Long>()

    private val mutableState = MutableLiveData(StatisticsState())
    val uiState: LiveData<StatisticsState> = mutableState

    private var currentType: UserInfoType? = null
    /**
     * Bumped on every load, including cache hits; a coroutine whose captured version no longer
     * matches drops its result.
     */
    private var version = 0

    fun selectType(type: UserInfoType) {
        // Reselecting the same type is ignored only once a total is shown; while loading or after
        // an error it reloads.
        if (currentType == type && mutableState.value?.total != null) {
            return
        }
        currentType = type
        // Switching type keeps the range on screen, falling back to the last seven days.
        val range = mutableState.value?.range ?: TimeRange.LAST_7_DAYS
        load(range)
    }

    fun selectRange(range: TimeRange) {
        load(range)
    }

    private fun load(range: TimeRange) {
        // Without a selected type there is nothing to load, so selectRange before selectType is a
        // no-op.
        val type = currentType ?: return
        val key = type to range
        val currentVersion = ++version
        cache[key]?.let {
            mutableState.value = StatisticsState(range = range, loading = false, total = it)
            return
        }

        mutableState.value = StatisticsState(range = range, loading = true)
        viewModelScope.launch {
            repository.getTotal(type, range)
                .onSuccess { total ->
                    if (currentVersion != version) {
                        return@onSuccess
                    }
                    cache[key] = total
                    mutableState.value = StatisticsState(range = range, loading = false, total = total)
                }
                .onFailure {
                    if (currentVersion != version) {
                        return@onFailure
                    }
                    mutableState.value = StatisticsState(range = range, loading = false, error = true)
                }
        }
    }
}
