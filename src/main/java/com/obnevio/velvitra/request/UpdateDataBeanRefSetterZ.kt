/*
 * Copies each update response into the shared ObjectRef; because both are nullable, a null
 * response clears whatever the ref held.
 */
package com.obnevio.velvitra.request

import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import app.functional.UnaryFunction
import kotlin.jvm.internal.Ref.ObjectRef

internal class UpdateDataBeanRefSetterZ(
        private val updateDataBean: ObjectRef<UpdateDataBean?>) : UnaryFunction<UpdateDataBean?, Unit> {
    override fun invoke(bean: UpdateDataBean?) {
        updateDataBean.element = bean
    }
}
