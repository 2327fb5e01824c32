/*
 * Acts on the status in responseRef after a member request. Status 0 calls callback.cancel as
 * success. Any other status may show a toast or open NewTierCarouselActivity for ServiceLevel.PRO,
 * and then it is always passed to callback.onError with msg and status.
 */
package com.obnevio.velvitra.request

import app.errors.RetryHandler
import com.caverock.androidsvg.g
import com.evernote.ui.NewTierCarouselActivity
import com.evernote.util.AccountUtils
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.retrofit.bean.velvitra.CommonResponseBean
import com.obnevio.retrofit.error.ApiErrors
import io.reactivex.functions.Action
import kotlin.jvm.internal.Ref
import app.image.ServiceLevel

/**
 * 根据返回状态提示用户，并通知回调
 */
class MemberLimitRunnable(val responseRef: Ref.ObjectRef<Any?>,
                          val callback: RetryHandler?): Action {
    override fun run() {
        //如果出现提示错误，需要给用户显示。
        if ((responseRef.element!! as CommonResponseBean.CommonResponseChildBean).status == 0) {
            callback?.cancel()
        } else {
            when ((responseRef.element!! as CommonResponseBean.CommonResponseChildBean).status) {
                // Each of these five codes shows one of two limit messages and then starts
                // NewTierCarouselActivity from the current activity.
                11000, 11035, 11036, 11037, 11038 -> {
                    if (11037 == (responseRef.element!! as CommonResponseBean.CommonResponseChildBean).status || 11038 ==
                            (responseRef.element!! as CommonResponseBean.CommonResponseChildBean).status) {
                        //提示成员数量已达上限
                        ToastUtils.show(R.string.co_space_member_reached_limit_owner)
                    }
                    if (11000 == (responseRef.element!! as CommonResponseBean.CommonResponseChildBean).status || 11035 == (responseRef.element!! as CommonResponseBean.CommonResponseChildBean).status || 11036 == (responseRef.element!! as CommonResponseBean.CommonResponseChildBean).status) {
                        ToastUtils.show(R.string.co_space_reached_maximum_number_owner)
                    }
                    val session = AccountUtils.accountManager().account
                    // The current activity is read twice, and the ?. call skips startActivity when
                    // it is null.
                    val jumpIntent = NewTierCarouselActivity.newIntent(session, AccountUtils.visibility().getCurrentActivity(), true, ServiceLevel.PRO, "")
                    AccountUtils.visibility().getCurrentActivity()?.startActivity(jumpIntent)
                }

                // 11020 and 11021 show nothing here but still reach onError below.
                11020, 11021 -> {
                    //不做提示
                }

                else -> {
                    // Other codes show R.string.failed_to_restore only when g.d returns false for
                    // the status.
                    if (!g.d((responseRef.element!! as CommonResponseBean.CommonResponseChildBean).status)) {
                        ToastUtils.show(R.string.failed_to_restore)
                    }
                }

            }
            // Runs for every nonzero status, after any toast or navigation above.
            if (callback != null) {
                callback.onError(ApiErrors.ApiError((responseRef.element!! as CommonResponseBean.CommonResponseChildBean).msg, (responseRef.element!! as CommonResponseBean.CommonResponseChildBean).status))
            }
        }
    }

}
