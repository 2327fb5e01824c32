/*
 * Refreshes the offline rule cache once for each non-null, non-empty guid, in array order, and
 * skips the rest.
 */
package com.obnevio.task.calendar.helper

suspend fun batchUpdateTaskRuleCacheCoroutine(taskRuleGuids: Array<out String?>) = taskRuleGuids.forEach { rule ->
    if (rule != null && rule.isNotEmpty()) {
        OfflineFileStore.updateTaskRuleCache(rule)
    }
}
