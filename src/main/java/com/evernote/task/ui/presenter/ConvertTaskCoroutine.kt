/*
 * Turns the HTTP reply of a task convert request into a success flag and the rule GUIDs it
 * produced. Only a 200 status whose parsed body has code 0 counts as success; then the rules go to
 * TaskConvertPresenter, their GUIDs are collected and a sync is queued.
 */
package com.evernote.task.ui.presenter

import com.evernote.task.model.TaskConvertResponse
import com.evernote.task.sync.TaskSyncService
import com.obnevio.task.calendar.helper.logDataError
import com.obnevio.task.calendar.helper.logSyncAction
import okhttp3.Response

internal fun convertTaskCoroutine(httpResponse: Response) : Pair<Boolean, ArrayList<String>?> {
    return if (httpResponse.code == 200) {
        // A body that fails to parse, or parses to null, becomes a response with code 1, so it
        // returns false with a null list.
        val responseData: TaskConvertResponse = runCatching {
            TaskConvertPresenter.gson.fromJson(httpResponse.body?.string(), TaskConvertResponse::class.java)
        }.onFailure {
            logDataError("convertTask error", it)
        }.getOrNull() ?: TaskConvertResponse(1)

        logSyncAction("convertTask syncDataResponse: ${responseData.code}")
        if (responseData.code == 0) {
            TaskConvertPresenter.handleTaskInRule(responseData.successRules)
            val guidList = ArrayList<String>()
            // Each success entry adds up to two GUIDs, first rule then second, and null rules or
            // GUIDs are skipped.
            responseData.successRules?.forEach { success ->
                success.firstRfcRule?.let {
                    it.ruleGuid?.let { guid ->
                        guidList.add(guid)
                    }
                }
                success.secondRfcRule?.let {
                    it.ruleGuid?.let { guid ->
                        guidList.add(guid)
                    }
                }
            }
            TaskSyncService.enqueueSync(true, true)
            true to guidList
        } else {
            false to null
        }
    } else {
        false to null
    }
}
