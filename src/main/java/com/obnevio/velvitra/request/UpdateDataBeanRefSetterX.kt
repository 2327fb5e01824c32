/*
 * Writes every update response it receives into the shared ObjectRef, replacing the previous
 * element, so later readers of the ref see it.
 */
package com.obnevio.velvitra.request

import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import app.functional.UnaryFunction
import kotlin.jvm.internal.Ref.ObjectRef

internal class UpdateDataBeanRefSetterX(
        private val updateDataBean: ObjectRef<UpdateDataBean>) : UnaryFunction<UpdateDataBean, Unit> {
    override fun invoke(bean: UpdateDataBean) {
        updateDataBean.element = bean
    }
}
