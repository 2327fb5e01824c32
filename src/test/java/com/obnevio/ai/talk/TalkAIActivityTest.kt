package com.obnevio.ai.talk

import android.view.View
import android.widget.EditText
import com.evernote.Evernote
import com.evernote.signIn
import com.obnevio.R
import com.obnevio.utils.AccountPrefs
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TalkAIActivityTest {

    @Test
    fun theSwitchTurnsDeepThinkingOffAndKeepsTheChoice() {
        // a signed-in user: the chat's watermark shows the username
        val account = signIn()
        account.getAccountInfo().setUsername("ana", true)
        account.getAccountInfo().setAuthToken("token", true)
        val activity = Robolectric.buildActivity(TalkAIActivity::class.java).create().start().get()
        // deep thinking is on while the user never chose
        assertTrue(activity.getViewModel().getDeepThinkValue().value!!)

        activity.findViewById<View>(R.id.iv_switch).performClick()

        assertFalse(activity.getViewModel().getDeepThinkValue().value!!)
        assertFalse(AccountPrefs.getBoolean(Evernote.getAppContext(), "sp_key_deep_think", true))
    }

    @Test
    fun typingAQuestionEnablesSendAndClearingItDisablesItAgain() {
        // the chat's watermark shows the username
        signIn().getAccountInfo().setUsername("ana", true)
        val activity = Robolectric.buildActivity(TalkAIActivity::class.java).create().start().get()
        val input = activity.findViewById<EditText>(R.id.et_input)
        val send = activity.findViewById<View>(R.id.iv_send)

        input.setText("what is in my notes?")
        assertTrue(send.isEnabled)

        input.setText("")
        assertFalse(send.isEnabled)
    }
}
