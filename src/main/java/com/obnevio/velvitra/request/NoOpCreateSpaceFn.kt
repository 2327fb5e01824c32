/*
 * Accepts any CreateSpaceBean, null included, and does nothing with it.
 */
package com.obnevio.velvitra.request

import com.obnevio.retrofit.bean.velvitra.CreateSpaceBean

internal object NoOpCreateSpaceFn : Function1<CreateSpaceBean?, Unit> {
    override fun invoke(it: CreateSpaceBean?) {
        // NoOp - 只执行, 不消费
    }
}
