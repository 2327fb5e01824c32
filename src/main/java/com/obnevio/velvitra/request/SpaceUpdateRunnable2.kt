/*
 * Completes a space-removal request. It first drops the removed guids from the locally stored
 * space list. Then, if the server status in spaceBean is 0, it checks those spaces, runs per-guid
 * success work and lets ClearSpaceRunnable notify the listener; otherwise it dismisses progress
 * and reports the server error.
 */
package com.obnevio.velvitra.request

import android.util.Log
import app.errors.RetryHandler
import com.evernote.Evernote
import com.evernote.android.ce.event.ActionConsumer
import com.evernote.messaging.notesoverview.LambdaConsumerPredicate
import com.evernote.ui.note.LambdaConsumer
import com.obnevio.velvitra.dbhelperwrapper.SpaceExistenceChecker
import com.obnevio.velvitra.util.ProgressHelper
import com.obnevio.retrofit.bean.velvitra.SpaceBean
import com.obnevio.retrofit.error.ApiErrors
import com.obnevio.utils.AccountPrefs
import kotlin.jvm.internal.Ref.ObjectRef

/**
 * 更新空间
 */
class SpaceUpdateRunnable2(
    val manager: VelviTraMemberRequestManager,
    val guids: Array<String>,
    val spaceBean: ObjectRef<SpaceBean>,
    val listener: RetryHandler?,
) : io.reactivex.functions.Action {
    override fun run() {
        // 移除空间
        try {
            val loadSpaceList = this.manager.loadSpaceList()
            // The stored list is rewritten before the status is checked, so this happens even when
            // the server reports failure.
            loadSpaceList.spaces.removeAll(SpaceIdFilter(this.guids)::invoke)
            val serializedSpaceList = with(this.manager) { loadSpaceList.toJson() }
            AccountPrefs.putString(Evernote.getAppContext(), "sp_co_space_space_update_count", serializedSpaceList)
        } catch (ex: Exception) {
            val tag = this.manager.loggerTag
            // A failure while loading, filtering or saving the list is only logged at level 4, the
            // level Log.i writes, and never stops the rest of run.
            if (Log.isLoggable(tag, 4)) {
                Log.i(tag, ex.toString())
            }
        }
        if (this.spaceBean.element!!.commonResponse.status == 0) {
            //移除空间成功
            val arrayList = this.guids.toList()
            // subscribe takes onNext, onError, onComplete and onSubscribe in that order.
            // ForEachGuidOnSuccess runs on each emission before the no-op onNext, and completion
            // goes to ClearSpaceRunnable.
            SpaceExistenceChecker.checkSpacesExist(arrayList)
                .doOnNext(LambdaConsumerPredicate(
                    ForEachGuidOnSuccess(this.guids, this.manager) as (Any?) -> Any?, 7))
                .subscribe(
                    ActionConsumer(NoOpUpdateSuccessConsumer as (Any?) -> Any?, 7),
                    LambdaConsumer(NoOpErrorConsumerC as (Any?) -> Unit, 4),
                    ClearSpaceRunnable(this.listener),
                    io.reactivex.internal.functions.Functions.emptyConsumer()
                )
        } else {
            //服务端失败了
            ProgressHelper.dismiss()
            if (this.listener != null) {
                // A non-zero status, e.g. 2 with its msg, becomes ApiError(msg, 2); with no
                // listener, dismissing progress is the only visible effect.
                this.listener.onError(ApiErrors.ApiError(this.spaceBean.element!!.commonResponse.msg, this.spaceBean.element!!.commonResponse.status))
            }
        }
    }
}
