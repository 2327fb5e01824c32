/*
 * Runs the resume step of the fragment's showModules suspend function: each time the coroutine
 * resumes, it stores the result and calls showModules again with this same continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.obnevio.peltelio.note

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * 专门用于 showModules 协程的 continuation
 */
private class ShowModulesContinuation(
  private val fragment: PelteLioFragment,
  continuation: Continuation<Any?>?
) : ContinuationImpl(continuation) {
  var label: Int = 0
  var result: Any? = null

  override fun invokeSuspend(result: Result<Any?>): Any? {
    this.result = result
    // The sign bit is set so that the re-entered call sees this continuation as resumed rather
    // than new.
    this.label = this.label or Int.MIN_VALUE
    return fragment.showModules(this)
  }
}
