/*
 * Resumes a suspended Boolean continuation with the callback's result; it must be invoked at most
 * once.
 */
package com.obnevio.peltelio.note

import app.functional.UnaryFunction
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class BooleanResumeCallback(private val cont: Continuation<Boolean>) : UnaryFunction<Boolean, Unit> {
	override fun invoke(result: Boolean) {
		cont.resume(result)
	}
}
