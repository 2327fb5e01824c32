/*
 * Stores each non-null SpaceBean it receives into the shared Ref, replacing any earlier value.
 */
package com.obnevio.velvitra.request

import com.obnevio.retrofit.bean.velvitra.SpaceBean
import kotlin.jvm.internal.Ref

internal class StoreSpaceBeanConsumer(
    private val spaceBean: Ref.ObjectRef<SpaceBean?>,
) : (SpaceBean) -> Unit {
    override fun invoke(value: SpaceBean) {
        spaceBean.element = value
    }
}
