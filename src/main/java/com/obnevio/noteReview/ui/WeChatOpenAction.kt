/*
 * Wraps opening WeChat as a no-argument callback, as handed to the QR dialog: if WechatApiHolder
 * reports WeChat missing, a toast is shown, otherwise the app is launched through the shared API.
 */
package com.obnevio.noteReview.ui

import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.wxapi.WechatApiHolder

class WeChatOpenAction(private val activity: NoteReviewSettingActivity) : () -> Unit {

    override fun invoke() {
        openWeChat()
    }

    private fun openWeChat() {
        val isWxInstalled = WechatApiHolder.isWxInstalled(WechatApiHolder.getApi(), activity)
        if (!isWxInstalled) {
            ToastUtils.show(R.string.wechat_not_installed_account_preference)
        } else {
            WechatApiHolder.getApi().openWXApp()
        }
    }
}
