/*
 * Wraps the check-connection payload in `data`, on top of the shared response fields from
 * CommonResponseBean.
 */
package com.obnevio.c2t.bean

import androidx.annotation.Keep
import com.obnevio.retrofit.bean.velvitra.CommonResponseBean

@Keep
data class C2tCheckConnectionResponseBean(
    val data: C2tCheckConnectionDataBean
) : CommonResponseBean()
