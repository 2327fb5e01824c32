/*
 * Dismisses the loading indicator before handing the possibly null verification result to the
 * activity.
 */
package com.evernote.ui.expungeuser.activity

import loading.dismissLoading

internal class VerifyResultHandler(
    private val activity: VerifyExpungeUserActivity
) : (Boolean?) -> Unit {
    override fun invoke(ret: Boolean?) {
        activity.dismissLoading()
        activity.onVerifyResult(ret)
    }
}
