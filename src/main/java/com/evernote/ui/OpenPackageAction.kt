/*
 * Jump-button action: a gift with a non-empty packageName is passed to
 * AppNotifyHelper.openMarketDetail and the activity finishes; an empty one does nothing.
 */
package com.evernote.ui

import app.push.AppNotifyHelper

//点击下载
internal class OpenPackageAction(
    private val activity: GiftRightDialogActivity,
    private val giftType: GiftRightDialogActivity.GiftType
) : () -> Unit {
    override fun invoke() {
        if (giftType.packageName.isNotEmpty()) {
            AppNotifyHelper.openMarketDetail(giftType.packageName)
            activity.finish()
        }
    }
}
