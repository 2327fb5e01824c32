/*
 * Adapts a stored source into an RxJava Function chosen by kind. Kinds 0 through 5 call source as
 * a one-argument function and return its result. Any other kind treats source as a TaskRuleDao and
 * value as a list of TaskRule. It writes them all in one database transaction and returns whether
 * each one was stored.
 */
package com.evernote.clipper

import com.evernote.task.model.TaskRule
import io.reactivex.functions.Function
import app.task.TaskRuleDao

class DispatchingFunction(@JvmField val source: Any, @JvmField val kind: Int) : Function<Any?, Any?> {
    @Suppress("UNCHECKED_CAST")
    override fun apply(value: Any?): Any? {
        return when (kind) {
            0 -> (source as (Any?) -> Any?)(value)
            1 -> (source as (Any?) -> Any?)(value)
            2 -> (source as (Any?) -> Any?)(value)
            3 -> (source as (Any?) -> Any?)(value)
            4 -> (source as (Any?) -> Any?)(value)
            5 -> (source as (Any?) -> Any?)(value)
            else -> {
                val dao = source as TaskRuleDao
                val list = value as List<*>
                val writableDatabase = dao.getAccount().getDatabaseHelper().getWritableDatabase()
                var count = 0L
                try {
                    writableDatabase.beginTransaction()
                    val iterator = list.iterator()
                    count = 0L
                    while (iterator.hasNext()) {
                        // Only a positive return from saveTaskRule counts as stored.
                        if (dao.saveTaskRule(writableDatabase, iterator.next() as TaskRule) > 0L) {
                            count++
                        }
                    }
                    // Reached only if every save ran without throwing; otherwise endTransaction
                    // rolls the whole batch back.
                    writableDatabase.setTransactionSuccessful()
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    writableDatabase.endTransaction()
                }
                // true only when every rule was stored
                count == list.size.toLong()
            }
        }
    }
}
