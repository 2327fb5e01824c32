/*
 * Drops the Boolean insert result and returns the SpaceBean, so the zip in SpaceBeanInsertMapper
 * passes the bean on unchanged.
 */
package com.obnevio.velvitra.request

import com.obnevio.retrofit.bean.velvitra.SpaceBean
import io.reactivex.functions.BiFunction

object SpaceBeanFirstSelector : BiFunction<Boolean, SpaceBean, SpaceBean> {
    @kotlin.jvm.Throws(java.lang.Exception::class)
    override fun apply(t1: Boolean, tempSpaceBean: SpaceBean): SpaceBean {
        return tempSpaceBean
    }
}
