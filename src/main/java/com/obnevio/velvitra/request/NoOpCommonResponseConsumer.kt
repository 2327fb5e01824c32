/*
 * Accepts a CommonResponseBean, null included, and does nothing with it.
 */
package com.obnevio.velvitra.request

import com.obnevio.retrofit.bean.velvitra.CommonResponseBean

internal object NoOpCommonResponseConsumer : (CommonResponseBean?) -> Unit {
    override fun invoke(bean: CommonResponseBean?) {
    }
}
