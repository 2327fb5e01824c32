/*
 * Saves the last login channel in account-independent prefs, then points to it with a popup
 * anchored on the matching login control. For the one-key channel, a suffix is added to the
 * one-click title instead. tipShown is shared object state set by both paths, and nothing here
 * clears it, so once either path has fired, later calls add no further hint.
 */
package login.tip

import android.view.Gravity
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.ui.actions.ActionPopup
import com.evernote.Evernote
import com.obnevio.R
import com.obnevio.utils.WithoutAccountPrefs
import logging3.Timber as AppLog

/**
 * @function 用户上一次登录渠道 TIP
 */
object LastLoginWayTip {

    /**
     * Set after a popup is scheduled or when the title receives its suffix.
     */
    private var tipShown = false

    /**
     * Logs at level 4 only when that level is loggable, then stores the value as given, null
     * included.
     */
    @JvmStatic
    fun saveLoginWay(loginWay: String?) {
        if (AppLog.isLoggable(4, null)) {
            AppLog.log(4, null, null, "【LoginWayTip】 save login way: $loginWay")
        }
        WithoutAccountPrefs.putString(Evernote.getAppContext(), "key_last_login_way", loginWay)
    }

    /**
     * A null target (unknown channel or failed lookup) returns quietly. The popup shows after 500
     * ms and is dismissed after 5000 ms. If building throws, runCatching swallows it before
     * tipShown is set, so a later call can try again.
     */
    private fun showTip(anchor: View?) {
        if (tipShown) {
            return
        }
        anchor ?: return
        runCatching {
            val builder = ActionPopup.Builder(anchor.context)
            builder.setAnchor(anchor)
            builder.setGravity(Gravity.TOP or Gravity.END)
            builder.setTitle(R.string.last_login_way)
            builder.setFocusable(true)
            builder.setDismissOnTouch(true)
            builder.setShowArrow(false)
            val popup = builder.build()
            anchor.postDelayed({ popup.showAsDropDown() }, 500)
            // The task checks isShowing first, so a popup the user already closed is left alone.
            anchor.postDelayed(PopupDismissTask(this, popup), 5000)
            tipShown = true
        }
    }

    @JvmStatic
    fun show(activity: AppCompatActivity, anchor: View?, isCmicLogin: Boolean)
    {
        if (tipShown) {
            return
        }
        anchor?:return

        val lastLoginWay =
            WithoutAccountPrefs.getString(Evernote.getAppContext(), "key_last_login_way", "unknown_login"
            )
        // "unknown_login" is the default for an unset value; "one_key_login" is handled by
        // getOneClickLoginTitle instead.
        if (lastLoginWay == "unknown_login" || lastLoginWay == "one_key_login") {
            return
        }
        if (AppLog.isLoggable(4, null)) {
            AppLog.log(4, null, null, "【LoginWayTip】 tip last login way: $lastLoginWay in ${activity.javaClass.simpleName}, isCmicLogin: $isCmicLogin")
        }
        // isCmicLogin selects which layout's ids to search; "ctdid_login" maps to the "other"
        // button on the one-click screen.
        if (isCmicLogin) {
            runCatching {
                val targetId = when (lastLoginWay) {
                    "wechat_login" -> R.id.one_click_login_wechat
                    "other_login" -> R.id.one_click_login_other
                    "ctdid_login" -> R.id.one_click_login_other
                    else -> -1
                }
                // findViewById searches the anchor's own subtree, so anchor must contain the login
                // buttons.
                val target = if (targetId != -1) anchor.findViewById<View>(targetId) else null
                showTip(target)
            }
        } else {
            runCatching {
                val targetId = when (lastLoginWay) {
                    "wechat_login" -> R.id.wechat_login_button
                    "other_login" -> R.id.landing_email
                    "ctdid_login" -> R.id.ctdid_login_button
                    else -> -1
                }
                val target = if (targetId != -1) anchor.findViewById<View>(targetId) else null
                showTip(target)
            }
        }
    }

    /**
     * For the one-key channel on the first call, the label gains the last-login-way string in
     * full-width parentheses, e.g. "A" becomes "A（B）". Setting tipShown means later calls return
     * the plain label.
     */
    fun getOneClickLoginTitle(): String {
        var title =
            Evernote.getAppContext().getString(R.string.one_click_login)
        if (!tipShown) {
            val lastLoginWay =
                WithoutAccountPrefs.getString(Evernote.getAppContext(), "key_last_login_way", "unknown_login")
            if (lastLoginWay == "one_key_login") {
                tipShown = true
                title = StringBuilder(title).append('（')
                    .append(Evernote.getAppContext().getString(R.string.last_login_way))
                    .append('）')
                    .toString()
            }
        }
        return title
    }
}
