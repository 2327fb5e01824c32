package com.evernote.ui.dialog

import androidx.fragment.app.FragmentActivity
import com.evernote.signIn
import com.obnevio.jalnolix.bean.GraphNode
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class RelationNoteListDialogTest {

    @Test
    fun rotatingTheScreenWhileTheLinkedNotesSheetIsOpenRecreatesTheScreen() {
        signIn()
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val host = controller.get()
        val nodes = listOf(GraphNode().apply { noteGuid = "n1"; noteTitle = "Trip" })
        RelationNoteListDialog(nodes, host.supportFragmentManager).show(host.supportFragmentManager, "relation_notes")
        host.supportFragmentManager.executePendingTransactions()

        val recreated = controller.recreate().get()
        ShadowLooper.idleMainLooper()
        recreated.supportFragmentManager.executePendingTransactions()

        // the recreated sheet has lost its notes, so it is closed
        assertNull(recreated.supportFragmentManager.findFragmentByTag("relation_notes"))
    }
}
