/*
 * Turns a ClipImageBean callback into resuming the held continuation with success, returning the
 * bean to the suspended caller.
 */
package com.obnevio.routing

import com.obnevio.clipper.bean.ClipImageBean
import kotlinx.coroutines.CancellableContinuation

/**
 * 以剪藏图片结果恢复协程
 */
internal class ClipImageResumeCallback(
        private val cont: CancellableContinuation<ClipImageBean>
) : (ClipImageBean) -> Unit {
    override fun invoke(bean: ClipImageBean) {
        cont.resumeWith(Result.success(bean))
    }
}
