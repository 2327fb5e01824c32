/*
 * Gathers small independent helpers: Koin scope and container lookup for Android components, HTTP
 * response checks and logging, a scaled two-component length, and low-level coroutine plumbing.
 * The coroutine helpers call a suspend lambda directly and turn its raw return value or thrown
 * error into either a continuation resume or a job completion state. The suppressions let the file
 * reach internal kotlinx.coroutines members such as makeCompletingOnce and CompletedExceptionally.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.util4

import android.content.ComponentCallbacks
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import app.contract.Marker
import app.di.KoinHolder
import app.di.KoinScopeHolder
import org.koin.core.context.GlobalContext as GlobalKoin
import logging3.Timber as DebugLogger
import app.math.CeJsBridge
import com.obnevio.ai.talk.model.HttpResponse
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.math.abs
import kotlin.math.sqrt
import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.CompletedWithCancellation
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.unboxState
import org.bouncycastle.crypto.CipherParameters

// Carries no parameters; the string argument is ignored.
class EmptyCipherParameters() : Marker, CipherParameters {
    constructor(@Suppress("UNUSED_PARAMETER") value: String) : this()
}

@OptIn(org.koin.core.annotation.KoinInternalApi::class)
fun ComponentCallbacks.getDefaultScope(): org.koin.core.scope.Scope {
    // Prefers the component's own scope, checking AndroidScopeComponent first and then
    // KoinScopeHolder, and otherwise falls back to the root scope of its Koin instance.
    val aScope = this.let {
        if (it is org.koin.android.scope.AndroidScopeComponent) {
            it.scope
        } else if (it is KoinScopeHolder) {
            it.scope
        } else {
            it.getKoin().scopeRegistry.rootScope
        }
    }
    return aScope
}

fun ComponentCallbacks.getKoin(): org.koin.core.Koin {
    // KoinHolder components supply their own container; all others use the global context, which
    // must already be started.
    return if (this is KoinHolder) this.getKoin() else GlobalKoin.get()
}

fun logResponse(response: HttpResponse<*>?, prefix: String) {
    // Logs only failures, and a null response counts as one, so it logs with a null status.
    if (!isSuccess(response)) {
        DebugLogger.d { "$prefix response = ${response?.status} " }
    }
}

// Scales both components by the larger absolute value before squaring to avoid overflow.
fun magnitude(v: CeJsBridge): Double {
    var maxComponent = abs(v.a1)
    val yComponent = abs(v.a2)
    if (yComponent > maxComponent) {
        maxComponent = yComponent
    }
    val zComponent = abs(v.a2)
    if (zComponent > maxComponent) {
        maxComponent = zComponent
    }
    if (maxComponent == 0.0) {
        return 0.0
    }
    // Example: with a1 = 3 and a2 = 4 the largest component is 4, so the result is 4 times
    // sqrt(0.5625 + 1), which is 5.
    val nx = v.a1 / maxComponent
    val ny = v.a2 / maxComponent
    return maxComponent * sqrt(nx * nx + ny * ny)
}

fun wrapResult(it: Any?, continuation: Continuation<*>): Result<Any?> {
    // A CompletedExceptionally state becomes a failure carrying its cause; any other value,
    // including null, becomes a success.
    return if (it is CompletedExceptionally) Result.failure(it.cause) else Result.success(it)
}

/**
 * 函数式安全调用.
 * */
fun invokeSafely(block: suspend (Any?) -> Any?, p1: Any?, completion: Continuation<Any?>) {
    val it: Any?
    try {
        // The suspend lambda is cast to Function2 and called with completion as its continuation,
        // so it runs right away on the current thread.
        @Suppress("UNCHECKED_CAST")
        it = (block as Function2<Any?, Continuation<Any?>, Any?>).invoke(p1, completion)
    } catch (e: Throwable) {
        // A synchronous throw resumes completion with the failure instead of propagating to the
        // caller.
        completion.resumeWith(Result.failure(e))
        return
    }

    // COROUTINE_SUSPENDED means the lambda will resume completion itself later; any other value is
    // an immediate result.
    if (it !== COROUTINE_SUSPENDED) {
        completion.resumeWith(Result.success(it))
    }
}

/**
 * Runs block with the scope as its continuation and returns either the final value or
 * COROUTINE_SUSPENDED for the caller to pass on.
 */
internal fun runWithScope(scope: ScopeCoroutine<Any?>, p1: Any?, block: suspend (Any?) -> Any?): Any? {
    val it: Any? = try {
        @Suppress("UNCHECKED_CAST")
        (block as Function2<Any?, Continuation<Any?>, Any?>).invoke(p1, scope)
    } catch (e: Throwable) {
        // A thrown error is wrapped as a completion state so it takes the same completion path as
        // a normal value.
        CompletedExceptionally(e)
    }
    if (it !== COROUTINE_SUSPENDED) {
        val state = scope.makeCompletingOnce(it)
        return when {
            // Children are still running, so the result comes later and the caller must suspend.
            state === COMPLETING_WAITING_CHILDREN -> COROUTINE_SUSPENDED
            // A failure from the block or from a child is rethrown to the caller.
            state is CompletedExceptionally -> throw state.cause
            else -> state.unboxState()
        }
    } else {
        return COROUTINE_SUSPENDED
    }
}

fun isSuccess(respone: HttpResponse<*>?): Boolean {
     return respone != null && respone.success()
}

fun makeResult(it: Result<Any?>, onCancellation: ((Throwable) -> Unit)? = null): Any? {
    val ex = it.exceptionOrNull()
    return if (ex == null) {
        val value = it.getOrNull()
        // A handler wraps a successful value in CompletedWithCancellation, while a failure ignores
        // the handler.
        if (onCancellation != null) CompletedWithCancellation(value, onCancellation) else value
    } else {
        CompletedExceptionally(ex)
    }
}

fun Fragment.withArguments(vararg pairs: Pair<String, Any?>): Fragment {
    // Replaces any existing arguments rather than merging them, and returns the same fragment for
    // chaining.
    arguments = bundleOf(*pairs)
    return this
}
