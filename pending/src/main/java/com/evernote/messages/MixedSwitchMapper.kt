/*
 * Serves as an RxJava Function whose behaviour caseIndex picks. Indices 0 to 4 treat target as a
 * function and cast its result. Every other index treats target as a task rule DAO and looks up
 * one task rule by id. That lookup reads the database synchronously inside apply, then wraps the
 * rule in an Observable that emits it once.
 */
package com.evernote.messages

import com.evernote.task.model.TaskRule
import com.obnevio.task.calendar.helper.CacheLog
import app.task.BaseTaskRepository
import app.task.TaskRuleDao
import io.reactivex.Observable
import io.reactivex.internal.operators.observable.ObservableJust
import io.reactivex.functions.Function
import io.reactivex.plugins.RxJavaPlugins as ObservableFactory

public class MixedSwitchMapper : Function<Any,Any> {
    @JvmField final val caseIndex:Int;
    /**
     * Held as Any because its kind depends on caseIndex. Pairing the wrong kind with an index only
     * fails as a ClassCastException in apply.
     */
    @JvmField final val target:Any;

    constructor(
        target:Any,
        caseIndex:Int
    ) {
        this.caseIndex = caseIndex;
        this.target = target as Any;
    }

    override public fun apply(input:Any):Any {
        when(caseIndex) {
            0 -> run {
                return (target as (Any?) -> Any?).invoke(input)as InterstitialState;
            }
            1 -> run {
                return (target as (Any?) -> Any?).invoke(input)as com.evernote.ui.workspace.detail.WorkspaceDetailState.Command.OpenMemberList;
            }
            2 -> run {
                return (target as (Any?) -> Any?).invoke(input)as Observable<*>;
            }
            3 -> run {
                return (target as (Any?) -> Any?).invoke(input)as Observable<*>;
            }
            4 -> run {
                return (target as (Any?) -> Any?).invoke(input)as Boolean;
            }
            else -> run {
                // Looks up the task rule by its id; an empty rule is used when none is stored.
                val repository: BaseTaskRepository = target as TaskRuleDao
                // The input must be a String id; any other type throws ClassCastException here.
                val ruleId = input as String
                // Selects all columns of task_rule whose rule_guide equals the id. The use block
                // closes the cursor even when reading throws.
                var rule: TaskRule? = repository.getDataSource().getDatabaseHelper().readableDatabase
                    .query("task_rule", null, "rule_guide=?", arrayOf(ruleId), null, null, null).use { cursor ->
                        if (cursor == null) {
                            CacheLog.log("getTaskRuleByRuleId cursor is null", null)
                        } else if (cursor.count <= 0) {
                            CacheLog.log("getTaskRuleByRuleId cursor count is 0", null)
                        }
                        var found: TaskRule? = null
                        if (cursor != null && cursor.count > 0) {
                            // Each matching row overwrites found, so the last one wins; with two
                            // matching rows, the second is returned.
                            while (cursor.moveToNext()) {
                                found = TaskRule.fromCursor(cursor)
                            }
                        }
                        found
                    }
                // The emitted item is never null, because a missing rule is replaced by a default
                // TaskRule after logging.
                if (rule == null) {
                    CacheLog.log("getTaskRuleByRuleId taskRule is null", null)
                    rule = TaskRule()
                }
                // onAssembly passes the new Observable through any registered RxJava assembly hook
                // before it is returned.
                return ObservableFactory.onAssembly(ObservableJust(rule));
            }
        }
    }
}
