/*
 * Drops the Boolean and returns the SpaceBean. It is used on the non-zero-status path of
 * SpaceBeanInsertMapper, where the Boolean is always false.
 */
package com.obnevio.velvitra.request

import com.obnevio.retrofit.bean.velvitra.SpaceBean
import io.reactivex.functions.BiFunction

object SpaceBeanSecondSelector : BiFunction<Boolean, SpaceBean, SpaceBean> {
    @Throws(Exception::class)
    override fun apply(t1: Boolean, tempSpaceBean: SpaceBean): SpaceBean {
        return tempSpaceBean
    }
}
