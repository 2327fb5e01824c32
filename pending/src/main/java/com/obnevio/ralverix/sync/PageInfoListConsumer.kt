package com.obnevio.ralverix.sync

import android.graphics.Bitmap
import com.obnevio.ralverix.bean.RalveRixPageInfoListBean
import com.obnevio.ralverix.data.RalveRixDataBase
import io.reactivex.functions.BiConsumer

internal class PageInfoListConsumer(
    val notebookGuid: String,
    val accountId: Int,
    val drawViewBitmap: Bitmap?
) :
    BiConsumer<RalveRixPageInfoListBean, Throwable> {

    /**
     * If the source emitted an error, nothing is synced; a null pageInfos throws. Each page's stored time is reset
     * to 0 first, and syncing starts only once that update emits.
     */
    override fun accept(t1: RalveRixPageInfoListBean?, t2: Throwable?) {
        if (t2 != null || t1 == null) return
        for (pageInfosBean in t1.pageInfos!!) {
            RalveRixDataBase.updatePageLatestTime(notebookGuid, pageInfosBean.pageNumber, 0L)
                .subscribe(PageInfoConsumer(pageInfosBean, this), io.reactivex.internal.functions.Functions.ON_ERROR_MISSING, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
        }
    }
}
