/*
 * Reports a generated join or share link to callback. A nonzero status in the response becomes
 * onError with no cause, and otherwise the link is dispatched with the current user's name
 * appended.
 */
package com.obnevio.velvitra.request

import android.net.Uri
import app.errors.ErrorListener
import com.evernote.util.AccountUtils
import com.obnevio.retrofit.bean.velvitra.GenerateLinkResponseBean
import com.obnevio.retrofit.error.ApiErrors
import io.reactivex.functions.Action
import kotlin.jvm.internal.Ref

/**
 * 获取加入或者分享的链接
 */
class GenerateLinkRunnable(val generateSpaceLinkRef: Ref.ObjectRef<Any?>,
                           val callback: ErrorListener?): Action {
    override fun run() {
        // Account info is read before the status check, so it is fetched on the error path too.
        val account = AccountUtils.accountManager().account
        val localUser = account.info()
        if (generateSpaceLinkRef.element != null && (generateSpaceLinkRef.element as GenerateLinkResponseBean).commonResponse.status != 0) {
            if (callback != null) {
                callback.onError(ApiErrors.ApiError(null as Throwable?, (generateSpaceLinkRef.element!! as GenerateLinkResponseBean).commonResponse.status))
            }
            return
        }

        // 链接后拼接上用户名
        if (callback != null) {
            // The name is URL-encoded and falls back to the display name when no username is set;
            // for a display name "a b" the dispatched text is url + "&userName=a%20b".
            callback.dispatch((generateSpaceLinkRef.element!! as GenerateLinkResponseBean).url + "&userName=" + Uri.encode(if (localUser.hasUsername()) localUser.getUsername() else localUser.getDisplayName()))
        }
    }

}
