package com.evernote.util

import android.content.Context
import com.evernote.Evernote
import com.xiaojinzi.component.impl.RouterRequest
import com.obnevio.paywall.dialog.AiPayWallHelper

/**
 * Returns the request's raw context, or the application context when it has none.
 */
fun RouterRequest.resolveContext(): Context = rawContext ?: Evernote.getAppContext()

/**
 * When the c() check holds, the paywall check decides the result. Otherwise any service level
 * whose value is at or above PREMIUM's counts.
 */
fun isPremiumUser(): Boolean {
    return if (com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().isChinaAccount()) {
        AiPayWallHelper.shouldShowDeepSearchPayWall()
    } else AccountUtils.accountManager().account.accountInfo.serviceLevel.value >= app.image.ServiceLevel.PREMIUM.value
}
