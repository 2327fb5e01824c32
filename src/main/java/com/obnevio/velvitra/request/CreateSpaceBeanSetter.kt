/*
 * Copies each emitted CreateSpaceBean, null included, into a shared Ref that later steps such as
 * CreateSpaceSuccessFn read.
 */
package com.obnevio.velvitra.request

import com.obnevio.retrofit.bean.velvitra.CreateSpaceBean
import kotlin.jvm.internal.Ref

internal class CreateSpaceBeanSetter(private val createSpaceBean: Ref.ObjectRef<CreateSpaceBean?>) : Function1<CreateSpaceBean?, Unit> {
    override fun invoke(it: CreateSpaceBean?) {
        createSpaceBean.element = it
    }
}
