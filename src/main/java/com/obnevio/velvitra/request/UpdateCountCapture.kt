/*
 * Saves each received UpdateDataBean into a shared Ref holder, replacing any earlier value, for
 * reading outside the stream.
 */
package com.obnevio.velvitra.request

import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import kotlin.jvm.internal.Ref

internal class UpdateCountCapture(
    private val updateCount: Ref.ObjectRef<UpdateDataBean?>
) : (UpdateDataBean) -> Unit {
    override fun invoke(updateDataBean: UpdateDataBean) {
        updateCount.element = updateDataBean
    }
}
