package com.obnevio.ai.talk.fragment

import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.evernote.signIn
import com.obnevio.R
import com.obnevio.ai.talk.TalkAIActivity
import com.obnevio.ai.talk.model.TalkAiNoteInfo
import com.obnevio.ai.talk.vm.TalkAiNoteViewModel
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InnerNoteDialogTest {

    @Test
    fun cancelStopsWaitingForTheNoteSync() {
        signIn().getAccountInfo().apply { setUsername("ana", true); setAuthToken("token", true) }
        val activity = Robolectric.buildActivity(TalkAIActivity::class.java).create().start().get()
        // the loading dialog as NoteInfoDirtyHandler shows it; then a dirty note is picked and its sync awaited
        val dialog = InnerNoteDialog().also { it.show(activity.supportFragmentManager, "note_sync_loading") }
        activity.supportFragmentManager.executePendingTransactions()
        val viewModel = ViewModelProvider(activity)[TalkAiNoteViewModel::class.java].apply { onNoteSelected(TalkAiNoteInfo("n1", "draft", 0L, true, null)) }
        val syncJob = TalkAiNoteViewModel::class.java.getDeclaredField("syncJob").apply { isAccessible = true }
        assertNotNull(syncJob.get(viewModel))

        dialog.requireView().findViewById<View>(R.id.tv_cancel).performClick()

        assertNull(syncJob.get(viewModel))
    }
}
