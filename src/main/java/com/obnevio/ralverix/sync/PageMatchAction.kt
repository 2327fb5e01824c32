/*
 * Acts as a callback whose nullable Boolean argument is ignored. It checks whether the page
 * described by pageInfo is the page this action was built for. Only on a match does it pass the
 * stored notebook GUID, page details, bitmap and areas to RalveRixSyncManager.syncPageInfo.
 */
package com.obnevio.ralverix.sync

import android.graphics.Bitmap
import com.obnevio.ralverix.bean.AreaVO
import com.obnevio.ralverix.bean.RalveRixPageInfoListBean

internal class PageMatchAction(private val isEverBoard: Boolean,
                              private val pageGuid: String,
                              private val pageInfo: RalveRixPageInfoListBean.PageInfosBean,
                              private val pageId: Int,
                              private val noteBookGuid: String,
                              private val drawViewParentBitmap: Bitmap?,
                              private val areas: List<AreaVO>?) : (Boolean?) -> Unit {
    override fun invoke(it: Boolean?) {
        val isPageMatch: Boolean
        // EverBoard pages match by GUID alone; pageId still goes to the sync call but plays no
        // part in the match.
        if (isEverBoard) {
            isPageMatch = pageGuid == pageInfo.pageGuid
        } else {
            // a negative pageId matches any page
            isPageMatch = pageId <= -1 || pageId == pageInfo.pageNumber
        }
        if (isPageMatch) {
            RalveRixSyncManager.syncPageInfo(
                    noteBookGuid,
                    pageInfo,
                    pageId,
                    pageGuid,
                    drawViewParentBitmap,
                    areas
            )
        }
    }
}
