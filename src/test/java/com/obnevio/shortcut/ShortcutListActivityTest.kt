package com.obnevio.shortcut

import android.content.Intent
import com.evernote.util.AccountUtils
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ShortcutListActivityTest {

    @Test
    fun theShortcutListIsShownForTheSignedInAccount() {
        val accounts = AccountUtils.accountManager()
        val account = accounts.createAccount(42)
        accounts.addAndActivateAccount(account, accounts.createAccountComponent(account))
        // the home header's shortcut entrance starts the screen with a bare intent
        val intent = Intent().setClass(RuntimeEnvironment.getApplication(), ShortcutListActivity::class.java)
        val activity = Robolectric.buildActivity(ShortcutListActivity::class.java, intent).create().get()
        activity.supportFragmentManager.executePendingTransactions()

        val fragment = activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as ShortcutListFragment
        assertEquals(42, accounts.getAccountFromBundle(fragment.arguments)!!.userId)
    }
}
