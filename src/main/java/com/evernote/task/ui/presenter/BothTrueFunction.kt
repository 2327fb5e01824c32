/*
 * Combines two boolean step results with a logical AND, so one false makes the whole operation
 * report failure.
 */
package com.evernote.task.ui.presenter

import app.functional.BinaryFunction
import kotlin.jvm.internal.Lambda

internal object BothTrueFunction : Lambda<Boolean>(2), BinaryFunction<Boolean, Boolean, Boolean> {

    override fun invoke(deleteTask: Boolean, inactiveRule: Boolean): Boolean {
        return deleteTask && inactiveRule
    }
}
