/*
 * Writes each received UpdateDataBean, null included, into the shared Ref, replacing whatever it
 * held before.
 */
package com.obnevio.velvitra.request

import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import kotlin.jvm.internal.Ref

internal class StoreUpdateDataResultConsumer(
    private val updateCount: Ref.ObjectRef<UpdateDataBean?>,
) : (UpdateDataBean?) -> Unit {
    override fun invoke(value: UpdateDataBean?) {
        updateCount.element = value
    }
}
