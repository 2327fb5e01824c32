package com.obnevio.task.calendar.helper

import app.task.TaskRuleDao
import com.evernote.task.model.Task
import com.evernote.task.model.TaskRule
import kotlinx.coroutines.runBlocking

/**
 * The rule's next start once [task] leaves the series: the earliest occurrence of the rule due after it
 * (with [checkCurrent] false, the task is virtual and another occurrence due at the same time counts).
 * Null when there is no rule or no later occurrence. With [saveToDb] the rule's start date is moved to it.
 */
fun calculateNextStartDate(
    task: Task,
    rule: TaskRule?,
    saveToDb: Boolean = false,
    checkCurrent: Boolean = true
): Long? {
    if (rule == null) {
        return null
    }
    val occurrences = runBlocking { OfflineFileStore.loadRepeatTasksByRule(rule.ruleGuid) }
    val next = occurrences.filter {
        if (checkCurrent) it.dueTime > task.dueTime else it.dueTime >= task.dueTime && it.guid != task.guid
    }.minOfOrNull { it.dueTime }
    task.logDue("calculateNextStartDate rule ${rule.ruleGuid} next start ${next?.let { formatTime(it) }}")
    if (next != null && saveToDb) {
        val saved = TaskRuleDao().updateStartDate(rule, next).blockingFirst()
        if (saved) {
            rule.rfcStartDate = next
        }
    }
    return next
}

fun logDataErrorOrDefault(msg: String) = logDataError(msg)

@JvmName("logDataErrorOrDefaultOf")
fun String.logDataErrorOrDefault() = logDataError(this)
