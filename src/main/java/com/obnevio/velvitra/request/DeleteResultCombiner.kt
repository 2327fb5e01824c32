/*
 * Zips a local delete flag with fetched update data: when the local delete succeeded, the data's
 * status is forced to 0 before it is passed on.
 */
package com.obnevio.velvitra.request

import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import io.reactivex.functions.BiFunction

//合并空间删除的结果和拉取到的数据

object DeleteResultCombiner : BiFunction<Boolean, UpdateDataBean, UpdateDataBean> {
    override fun apply(localDelete: Boolean, updateData: UpdateDataBean): UpdateDataBean {
        if (localDelete) {
            updateData.commonResponse.status = 0
        }
        return updateData
    }
}
