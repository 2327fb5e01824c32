/*
 * Pairs a non-null list of page infos with a hasNext flag.
 */
package com.obnevio.ralverix.bean

import androidx.annotation.Keep

@Keep
data class GetPageMetaInfoResponse(val pageInfos: ArrayList<PageInfoBean>, val hasNext: Boolean): CommonResponseBean()
