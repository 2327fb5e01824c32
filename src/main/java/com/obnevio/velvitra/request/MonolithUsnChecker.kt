/*
 * Given a SpaceBean, asks the database helper to change the local USN from monolithUsn if needed.
 * The work runs on the io scheduler and is observed on the main thread.
 */
package com.obnevio.velvitra.request

import com.obnevio.velvitra.dbhelper.VelviTraDbHelper
import com.obnevio.retrofit.bean.velvitra.SpaceBean
import rx.android.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlin.jvm.internal.Lambda

internal object MonolithUsnChecker : Lambda<Unit>(1), (SpaceBean) -> Unit {
    override fun invoke(spaceBean: SpaceBean) {
        // Any error becomes false and subscribe() ignores the result, so invoke returns before the
        // database work ends and failures are dropped.
        VelviTraDbHelper().changeLocalUsnIfNeed(spaceBean.monolithUsn)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturnItem(false)
            .subscribe()
    }
}
