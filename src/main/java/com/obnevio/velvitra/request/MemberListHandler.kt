/*
 * Handles one page of the member list response and returns an Observable of Boolean. A non-zero
 * status is reported to the callback as an ApiError and gives false. While the offset is below the
 * total, it starts fetchNotesMeta with that offset, saves this page's members and gives false.
 * Otherwise it returns the repository insert when members exist, or true when none do.
 */
package com.obnevio.velvitra.request

import app.errors.RetryHandler
import com.obnevio.velvitra.dbhelper.MemberRepository
import com.obnevio.retrofit.bean.velvitra.MemberListBean
import com.obnevio.retrofit.error.ApiErrors
import io.reactivex.Observable
import io.reactivex.ObservableSource

internal class MemberListHandler(
    private val callback: RetryHandler?,
    private val mVelviTraManager: VelviTraManager,
    private val spaceId: String,
    private val updateCount: Int
) : (MemberListBean) -> ObservableSource<out Boolean> {
    override fun invoke(bean: MemberListBean): ObservableSource<out Boolean> {
        return when {
            bean.commonResponse.status != 0 -> {
                callback?.onError(ApiErrors.ApiError(bean.commonResponse.status))
                Observable.just(false)
            }
            // Example: offset 50 and total 120 mean more remain, so fetchNotesMeta gets offset 50
            // and this page is still saved.
            bean.offset < bean.total -> {
                mVelviTraManager.fetchNotesMeta(
                    spaceId,
                    updateCount,
                    bean.offset,
                    callback
                )
                // This insert is subscribed separately and not awaited; the stream emits false at
                // once.
                MemberRepository().insertList(MemberListBean.toCoSpacceMember(bean.members))
                    .subscribe()
                Observable.just(false)
            }
            bean.members.size > 0 -> {
                MemberRepository().insertList(MemberListBean.toCoSpacceMember(bean.members))
            }
            else -> {
                Observable.just(true)
            }
        }
    }
}
