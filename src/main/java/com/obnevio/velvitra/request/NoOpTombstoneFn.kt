/*
 * Accepts any TombstoneListResponse, null included, and ignores it as a subscriber callback.
 */
package com.obnevio.velvitra.request

import com.obnevio.retrofit.bean.velvitra.TombstoneListResponse

internal object NoOpTombstoneFn : Function1<TombstoneListResponse?, Unit> {
    override fun invoke(it: TombstoneListResponse?) {
        // NoOp - 只执行, 不消费
    }
}
