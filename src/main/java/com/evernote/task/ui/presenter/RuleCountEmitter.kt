/*
 * Emits a single recalculated count for a recurrence rule: on subscribe it blocks the subscribing
 * thread while ruleCount computes the value for the rule and task, writes it back into rfcRule,
 * logs the old and new counts, then emits it and completes.
 */
package com.evernote.task.ui.presenter

import com.evernote.task.model.TaskRule
import com.obnevio.task.calendar.common.RecurrenceRule
import com.obnevio.task.calendar.helper.logSyncAction
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import kotlinx.coroutines.runBlocking

/**
 * 处理 RecurrenceRule Count 规则
 */
internal class RuleCountEmitter(
    private val rfcRule: RecurrenceRule,
    private val rule: TaskRule,
    private val taskId: Long
) : ObservableOnSubscribe<Int> {

    override fun subscribe(emitter: ObservableEmitter<Int>) {
        val originalCount = rfcRule.count
        val newCount = runBlocking { ruleCount(rule, taskId) }
        rfcRule.count = newCount
        logSyncAction("complete task make rule count from $originalCount to $newCount")
        emitter.onNext(newCount)
        emitter.onComplete()
    }


}
