package com.evernote.messaging

import android.content.Intent
import com.evernote.util.AccountUtils
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AddParticipantActivityTest {

    @Test
    fun anAccountWithoutAUsableTokenCannotAddPeopleToAChat() {
        // user 42 is stored and made active as EvernoteService.finishLogIn does, but holds no auth token
        val accounts = AccountUtils.accountManager()
        val account = accounts.createAccount(42)
        accounts.addAndActivateAccount(account, accounts.createAccountComponent(account))
        // MessageThreadChatFragment's "add people" item opens the screen for its thread
        val intent = Intent(RuntimeEnvironment.getApplication(), AddParticipantActivity::class.java)
            .putExtra("ExtraThreadId", 7L).putExtra("EXTRA_PARTICIPANTS_COUNT", 2)
        accounts.addAccountToIntent(intent, account)
        val activity = Robolectric.buildActivity(AddParticipantActivity::class.java, intent).create().get()

        assertTrue(activity.isFinishing)
    }
}
