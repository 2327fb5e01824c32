/*
 * Accepts a SpaceBean, null included, and does nothing with it.
 */
package com.obnevio.velvitra.request

import com.obnevio.retrofit.bean.velvitra.SpaceBean

internal object NoOpSpaceBeanConsumer : (SpaceBean?) -> Unit {
    override fun invoke(bean: SpaceBean?) {
    }
}
