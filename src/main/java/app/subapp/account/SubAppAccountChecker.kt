/*
 * Checks a sub-app route URI against the logged-in account. checkAccountMismatch returns true when
 * nobody is logged in, when the uid query parameter is empty, or when uid differs from the
 * logged-in user's converted id. Only in that last case does it also show a dialog offering to
 * switch accounts. The dialog goes on the current activity, or is deferred through
 * SubAppAccountCallback, which reaches the private builder via the static companion helper.
 */
package app.subapp.account

import android.app.Activity
import android.net.Uri
import com.evernote.util.AccountUtils
import com.evernote.util.StringUtils2
import com.obnevio.R
import com.obnevio.subapp.SubAppRouter
import com.obnevio.subapp.model.SubAppInfo
import dialog.AlertDialogs
import logging3.Timber as AppLogger
import share.ShareManager

/**
 * 检查二跳应用支付页面各项关键参数
 */
internal class SubAppAccountChecker {
    companion object {
        /**
         * Forwards to the private dialog builder, which SubAppAccountCallback cannot call
         * directly.
         */
        @JvmStatic
        fun showInconsistentAccountDialog(checker: SubAppAccountChecker, activity: Activity, info: SubAppInfo?) {
            checker.showAccountMismatchDialog(activity, info)
        }
    }

    private fun showAccountMismatchDialog(activity: Activity, info: SubAppInfo?) {
        // With null info the app name is empty, so the summary's placeholder gets an empty string.
        val appName =
            info?.let { activity.getString(it.appNameRes) } ?: ""
        AlertDialogs.create(
            activity,
            "",
            String.format(
                activity.getString(
                    R.string.dialog_subapp_inconsistent_account_summary
                ),
                appName
            ),
            activity.getString(
                R.string.dialog_subapp_inconsistent_account_btn_switch
            ),
            activity.getString(
                R.string.dialog_subapp_inconsistent_account_btn_cancel
            ),
            OpenAccountInfoRunnable(activity),
            {}
        ).show()
    }

    fun checkAccountMismatch(
        uri: Uri,
        info: SubAppInfo?
    ): Boolean {
        if (!AccountUtils.accountManager().isLoggedIn()) {
            if (AppLogger.isLoggable(5, null)) {
                AppLogger.log(5, null, null, "app_routerapp not login")
            }
            return true
        }
        val uid = uri.getQueryParameter("uid")
        if (StringUtils2.isEmpty(uid)) {
            if (AppLogger.isLoggable(5, null)) {
                AppLogger.log(5, null, null, "app_routerpay wall userId is empty")
            }
            return true
        }
        // The comparison uses the user id as converted by ShareManager, not the raw id.
        if (uid != null) {
            val userId = com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().getUserId()
            // uid 与当前登录账号不一致时提示切换账号
            if (uid != ShareManager.getInstance().convertUserId(userId.toString())) {
                val activity = AccountUtils.visibility().getCurrentActivity()
                if (activity == null) {
                    SubAppRouter.waitForActivity(SubAppAccountCallback(this, info))
                } else {
                    showAccountMismatchDialog(activity, info)
                }
                // True whether the dialog shows now or later.
                return true
            }
        }
        // Reached only when logged in and uid matches.
        return false
    }
}
