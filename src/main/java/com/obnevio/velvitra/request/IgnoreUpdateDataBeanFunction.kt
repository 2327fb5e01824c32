/*
 * Accepts an update response, possibly null, and discards it without any side effect or result.
 */
package com.obnevio.velvitra.request

import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import app.functional.UnaryFunction

internal object IgnoreUpdateDataBeanFunction : UnaryFunction<UpdateDataBean?, Unit> {
    override fun invoke(taskResult: UpdateDataBean?) {
    }
}
