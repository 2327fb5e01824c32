/*
 * Hosts the reminder list screen. It creates a ReminderListFragment whose arguments are the
 * launching intent's extras with the account added, shows it in the reminder activity layout, and
 * marks the screen as PIN-lockable.
 */
package com.obnevio.reminder

import android.os.Bundle
import androidx.annotation.LayoutRes
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.util.AccountUtils
import com.obnevio.R

/**
 * 提醒列表
 */
class ReminderListActivity : EvernoteFragmentActivity() {

    override fun createFragment(): EvernoteFragment {
        val args: Bundle? = AccountUtils.accountManager().putAccountExtra(intent.extras, account)
        val fragment: EvernoteFragment = ReminderListFragment().also {
            // When putAccountExtra returns null, the fragment is left with no arguments.
            if (args != null) {
                it.arguments = args
            }
        }

        return fragment
    }

    @LayoutRes
    override fun getLayoutId(): Int {
        return R.layout.redesign_activity_reminder
    }

    override fun isPinLockable(): Boolean {
        return true
    }
}
