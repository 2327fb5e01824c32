package com.obnevio.velvitra.request

import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import io.reactivex.functions.BiFunction

//合并空间移动的结果和拉取到的数据

object MoveResultCombiner : BiFunction<Boolean, UpdateDataBean, UpdateDataBean> {
    /**
     * When the local move succeeded, the fetched data's status is forced to 0, so the zipped
     * result reads as success.
     */
    override fun apply(localMove: Boolean, updateData: UpdateDataBean): UpdateDataBean {
        if (localMove) {
            updateData.commonResponse.status = 0
        }
        return updateData
    }
}
