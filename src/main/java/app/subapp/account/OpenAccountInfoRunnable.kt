/*
 * When run, starts the preference activity from the given activity, showing the account info
 * fragment; SubAppAccountChecker uses it as the dialog's switch action.
 */
package app.subapp.account

import android.app.Activity
import android.content.Intent
import com.evernote.Evernote
import com.evernote.ui.AccountInfoPreferenceFragment
import com.evernote.ui.EvernotePreferenceActivity

/**
 * 跳转账号信息页面
 */
internal class OpenAccountInfoRunnable(
    private val topActivity: Activity
) : Runnable {
    override fun run() {
        Intent().also {
            it.setClass(
                Evernote.getAppContext(),
                EvernotePreferenceActivity::class.java
            )
            it.putExtra(
                ":android:show_fragment",
                AccountInfoPreferenceFragment::class.java.name
            )
            // If the activity is already in the task, the ones above it are finished.
            it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            topActivity.startActivity(it)
        }
    }
}
