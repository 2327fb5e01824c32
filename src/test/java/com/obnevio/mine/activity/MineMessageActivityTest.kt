package com.obnevio.mine.activity

import com.evernote.sharing.profile.ProfileMyMessageContainerFragment
import com.evernote.signIn
import com.obnevio.R
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MineMessageActivityTest {

    @Test
    fun aPersonalAccountReadsItsMessagesInTheProfileMessageBox() {
        signIn()
        // MineFragment opens the message box through newIntent
        val intent = MineMessageActivity.newIntent(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(MineMessageActivity::class.java, intent).create().get()
        activity.supportFragmentManager.executePendingTransactions()

        val shown = activity.supportFragmentManager.findFragmentById(R.id.redesign_message_fragment_container)
        assertTrue(shown.toString(), shown is ProfileMyMessageContainerFragment)
    }
}
