/*
 * Downloads one year's festival list and saves it locally. Non-empty results are upserted in one
 * transaction, then FestivalUtil is refreshed. An empty list with code 0 marks that year as
 * loaded.
 */
package com.obnevio.task.calendar.viewmodel

import com.obnevio.task.calendar.common.FestivalResponse
import com.obnevio.task.util.FestivalUtil
import logging3.Timber as Logger
import device.DeviceInfo as UserAgentUtil

internal suspend fun FestivalViewModel.getFestivalByYearCoroutine(year: Int) {
    // Catches Throwable, so network, parsing and database errors never reach the caller; they are
    // only logged.
    try {
        val api = this.api
        val queryMap = mapOf("year" to year.toString())
        val headers = mutableMapOf("userAgent" to UserAgentUtil.getUserAgent())
        // Auth headers are added after userAgent, so a same-named key from buildAuthHeaders
        // replaces it.
        headers.putAll(api.buildAuthHeaders())
        val result = api.getApiService().getHolidays(headers, queryMap)
        if (result.isSuccessful && result.body() != null) {
            val body = result.body() as FestivalResponse
            // Falls back to the requested year when the response omits one: for a request for 2024
            // where body.year is null, every item is stored with year 2024.
            val actualYear = body.year ?: year
            val items = body.data ?: emptyList()
            val code = body.code
            if (items.isNotEmpty()) {
                helper.beginTransaction()
                try {
                    items.forEach {
                        it.year = actualYear
                        // 更新不到记录时插入
                        if (helper.updateFestival(it) == 0) {
                            helper.insertFestival(it)
                        }
                    }
                    helper.setTransactionSuccessful()
                } finally {
                    helper.endTransaction()
                }
                FestivalUtil.refresh()
            } else if (code == 0) {
                loadedYears.put(actualYear, true)
            }
        }
    } catch (e: Throwable) {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "FestivalViewModel getFestivalByYear error $e")
        }
    }
}
