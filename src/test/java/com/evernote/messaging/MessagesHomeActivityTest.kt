package com.evernote.messaging

import android.os.Looper
import android.view.View
import com.evernote.signIn
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MessagesHomeActivityTest {

    @Test
    fun anAccountWithoutChatsShowsTheNoChatsPageInsteadOfTheList() {
        signIn()
        // the drawer's work chat item opens it with a plain intent
        val activity = Robolectric.buildActivity(MessagesHomeActivity::class.java).setup().get()

        // the chats are read on a worker thread and shown on the main thread, in place of the stub
        repeat(50) { if (activity.findViewById<View>(R.id.no_messages_stub) != null) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() } }

        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.fle_card).visibility)
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.thread_list_list_view).visibility)
    }
}
