/*
 * Writes each received response, null included, into the shared Ref, so code holding the same Ref
 * can read the last value delivered.
 */
package com.obnevio.velvitra.request

import com.obnevio.retrofit.bean.velvitra.CommonResponseBean
import kotlin.jvm.internal.Ref

internal class StoreCommonResponseConsumer(
    private val commonResponseBean: Ref.ObjectRef<CommonResponseBean?>,
) : (CommonResponseBean?) -> Unit {
    override fun invoke(value: CommonResponseBean?) {
        commonResponseBean.element = value
    }
}
