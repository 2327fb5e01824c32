/*
 * Runs once per page after that page's stored time is reset, and starts the page's sync through
 * DotSyncManager. An accountId above -1 acts as a filter on pageNumber; otherwise every page is
 * synced.
 */
package com.obnevio.ralverix.sync

import com.obnevio.ralverix.bean.RalveRixPageInfoListBean
import io.reactivex.functions.Consumer

internal class PageInfoConsumer(
    val pageInfo: RalveRixPageInfoListBean.PageInfosBean,
    private val parent: PageInfoListConsumer
) :
    Consumer<Boolean> {
    override fun accept(value: Boolean) {
        if (parent.accountId > -1) {
            // Example: an accountId of 3 syncs only page 3.
            if (parent.accountId == pageInfo.pageNumber) {
                DotSyncManager.syncPage(parent.notebookGuid,
                    pageInfo,
                    parent.accountId,
                    parent.drawViewBitmap)
            }
        } else {
            DotSyncManager.syncPage(
                parent.notebookGuid, pageInfo, parent.accountId,
                parent.drawViewBitmap
            )
        }
    }

}
