/*
 * Deferred form of the mismatch dialog: registered with SubAppRouter when no activity is visible,
 * it shows the dialog once one becomes available.
 */
package app.subapp.account

import android.app.Activity
import com.obnevio.subapp.SubAppRouter
import com.obnevio.subapp.model.SubAppInfo

/**
 * 当前没有可见的 Activity 时，等 Activity 可用后再弹出账号不一致对话框
 */
internal class SubAppAccountCallback(
    private val checker: SubAppAccountChecker,
    private val info: SubAppInfo?
) : SubAppRouter.ActivityCallback {
    override fun onActivityAvailable(activity: Activity) {
        SubAppAccountChecker.showInconsistentAccountDialog(checker, activity, info)
    }
}
