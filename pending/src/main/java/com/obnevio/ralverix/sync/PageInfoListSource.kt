package com.obnevio.ralverix.sync

import com.obnevio.ralverix.bean.RalveRixPageInfoListBean
import r.a.c0
import r.a.e0

/**
 * Parses json on each subscribe rather than at construction.
 */
internal class PageInfoListSource(val json: String?) :
    e0<RalveRixPageInfoListBean> {
    override fun subscribe(emitter: c0<RalveRixPageInfoListBean>) {
        emitter.onSuccess(h.a.a.a.parseObject(json, RalveRixPageInfoListBean::class.java))
    }

}
