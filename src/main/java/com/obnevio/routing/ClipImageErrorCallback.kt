/*
 * Turns a Throwable callback into resuming the held continuation with failure, so the suspended
 * caller throws it.
 */
package com.obnevio.routing

import com.obnevio.clipper.bean.ClipImageBean
import kotlinx.coroutines.CancellableContinuation

/**
 * 以异常恢复协程
 */
internal class ClipImageErrorCallback(
        private val cont: CancellableContinuation<ClipImageBean>
) : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        cont.resumeWith(Result.failure(throwable))
    }
}
