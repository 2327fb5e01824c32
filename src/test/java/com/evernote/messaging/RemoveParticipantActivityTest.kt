package com.evernote.messaging

import android.content.Intent
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.util.AccountUtils
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RemoveParticipantActivityTest {

    @Test
    fun theThreadInfoOpensInRemovalModeTitledRemovePeople() {
        val accounts = AccountUtils.accountManager()
        val account = accounts.createAccount(42)
        accounts.addAndActivateAccount(account, accounts.createAccountComponent(account))
        // the chat's "remove people" item opens the screen this way
        val intent = Intent(RuntimeEnvironment.getApplication(), RemoveParticipantActivity::class.java)
        accounts.addAccountToIntent(intent, account)
        intent.putExtra("ExtraThreadId", 7L)
        val activity = Robolectric.buildActivity(RemoveParticipantActivity::class.java, intent).create().start().get()

        val info = activity.supportFragmentManager.findFragmentByTag(EvernoteFragmentActivity.EVERNOTE_MAIN_FRAGMENT) as EvernoteFragment
        assertEquals(activity.getString(R.string.remove_people), info.getToolbarTitle())
    }
}
