/*
 * Merges two update results into one success flag.
 */
package com.evernote.task.ui.presenter

internal object BothTrueCombiner :
        kotlin.jvm.internal.Lambda<Boolean>(2),
        (Boolean, Boolean) -> Boolean {
    override fun invoke(updateTask: Boolean, updateTaskRule: Boolean): Boolean {
        // True only when both updates succeeded.
        return (updateTask && updateTaskRule)
    }
}
