/*
 * Parses the stored JSON string into a page info list with fastjson at subscription time and emits
 * it as the Single's success value. A new parse happens on each subscription.
 */
package com.obnevio.ralverix.sync

import com.obnevio.ralverix.bean.RalveRixPageInfoListBean
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe

internal class PageInfoListSource(val json: String?) :
    SingleOnSubscribe<RalveRixPageInfoListBean> {
    override fun subscribe(emitter: SingleEmitter<RalveRixPageInfoListBean>) {
        emitter.onSuccess(com.alibaba.fastjson.JSON.parseObject(json, RalveRixPageInfoListBean::class.java))
    }

}
