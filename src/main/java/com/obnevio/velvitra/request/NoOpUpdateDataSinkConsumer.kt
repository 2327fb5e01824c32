/*
 * Accepts an UpdateDataBean, null included, and does nothing with it.
 */
package com.obnevio.velvitra.request

import com.obnevio.retrofit.bean.velvitra.UpdateDataBean

internal object NoOpUpdateDataSinkConsumer : (UpdateDataBean?) -> Unit {
    override fun invoke(bean: UpdateDataBean?) {
    }
}
