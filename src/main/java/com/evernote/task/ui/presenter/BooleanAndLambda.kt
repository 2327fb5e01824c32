/*
 * Singleton two-argument function that returns true only when both Boolean inputs are true.
 */
package com.evernote.task.ui.presenter

import kotlin.jvm.internal.Lambda

internal object BooleanAndLambda : Lambda<Boolean>(2), (Boolean, Boolean) -> Boolean {
    override fun invoke(t1: Boolean, t2: Boolean): Boolean = t1 && t2
}
