/*
 * Reads and stores a per-note mind-map mode in account preferences, under a key built from the
 * note guid. Both reads and writes are gated on whether mind maps are allowed. Mind maps are
 * allowed when the passed account is logged in and either the active account is a business account
 * or the passed account's service level is PRO.
 */
@file:JvmName("MindMapModeHelper")

package h.z.mindmap

import android.content.Context
import com.obnevio.utils.AccountPrefs as PreferenceUtils
import app.feature.print.account.AccountKind
import app.image.ServiceLevel
import com.evernote.util.AccountUtils

fun getMode(context: Context, account: com.evernote.client.Account2?, guid: String?): MindMapMode {
    if (guid == null) {
        return MindMapMode.MIND
    }

    // When guid is non-null, a null account throws here, whereas setMode returns early on a null
    // account.
    val allowed = isMindMapAllowed(account!!)
    if (!allowed) {
        return MindMapMode.MIND
    }

    val mindMapMode = PreferenceUtils.getInt(context, "MindMapModeKey_$guid", -1)
    // An unset key (-1) and any value other than 0 both give OUTLINE; only a stored 0 gives MIND.
    return if (mindMapMode == -1) {
        MindMapMode.OUTLINE
    } else if (mindMapMode == 0) {
        MindMapMode.MIND
    } else {
        MindMapMode.OUTLINE
    }
}
@Suppress("DEPRECATION")
private fun isMindMapAllowed(account: com.evernote.client.Account2): Boolean {
    val isLogin = account.isLoggedIn()
    if (!isLogin) {
        return false
    }

    val currentUserKind: AccountKind
    if (AccountUtils.accountManager().account.isBusinessAccount()) {

        currentUserKind = AccountKind.BUSINESS_BUSINESS
    } else {
        var isBusinessPersonal = false
        // Only BUSINESS_BUSINESS passes the check below, so the kind chosen in this branch never
        // grants access by itself; only PRO can.
        for (account in AccountUtils.accountManager().getAccounts()) {
            if (account.isBusinessAccount()) {
                isBusinessPersonal = true
            }
        }

        val isPersonal = AccountUtils.accountManager().account.isLoggedIn()

        currentUserKind = when {
            isBusinessPersonal -> // 商业个人
                AccountKind.BUSINESS_PERSIONAL
            isPersonal -> {
                // 个人
                AccountKind.PERSIONAL
            }
            else -> AccountKind.EN
        }

    }
    val isBusinessAllowed = currentUserKind == AccountKind.BUSINESS_BUSINESS
    val isAuthService = account.info().serviceLevel == ServiceLevel.PRO
    return isBusinessAllowed || isAuthService
}

/**
 * 设置mindmap的样式
 */
fun setMode(context: Context, account: com.evernote.client.Account2?, guid: String?, mode: MindMapMode) {
    if (account == null) return

    val allowed = isMindMapAllowed(account!!)
    if (!allowed) {
        return
    }

    // Writes mode.value, so a later getMode for the same guid maps 0 to MIND and anything else to
    // OUTLINE.
    PreferenceUtils.putInt(context, "MindMapModeKey_$guid", mode.value)
}
