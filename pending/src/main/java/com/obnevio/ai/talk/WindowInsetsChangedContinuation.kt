package com.obnevio.ai.talk

import androidx.core.view.WindowInsetsCompat
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda

/**
 * Posts whether the IME is visible into the pending state; postValue lets this run off the main
 * thread.
 */
private class WindowInsetsChangedContinuation(
    private val insets: WindowInsetsCompat,
    private val viewModel: TalkAIViewModel,
    completion: Continuation<Any?>
) : SuspendLambda(2, completion), (CoroutineScope, Continuation<Unit>) -> Any? {
    private var label = 0

    /**
     * Finishes in one step without suspending; any label other than 0 means an improper resume, so
     * it throws.
     */
    override fun invokeSuspend(p1: Any?): Any? = when (label) {
        0 -> {
            val visible = insets.isVisible(WindowInsetsCompat.Type.ime())
            viewModel.getPendingState().postValue(visible)
        }
        else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
    }

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> =
        WindowInsetsChangedContinuation(insets, viewModel, completion as Continuation<Any?>)

    /**
     * Each invocation builds a fresh instance, so label starts at 0.
     */
    override fun invoke(scope: CoroutineScope, completion: Continuation<Unit>): Any? =
        (create(scope, completion) as WindowInsetsChangedContinuation).invokeSuspend(Unit)
}
