package com.obnevio.peltelio.comment.dialog

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

// Resumes the waiting coroutine with the reported result.
internal class BooleanResumeCallback(private val cont: Continuation<Boolean>) : (Boolean) -> Unit {
    /**
     * Call at most once, because a second resume throws IllegalStateException.
     */
    override operator fun invoke(value: Boolean) {
        cont.resume(value)
    }
}
