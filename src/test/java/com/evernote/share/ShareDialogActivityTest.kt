package com.evernote.share

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.evernote.share.channel.ShareChannel
import com.evernote.share.model.ShareInfo
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ShareDialogActivityTest {

    @Test
    fun copyLinkChannelPutsTheTargetUrlOnTheClipboardAndCloses() {
        val info = ShareInfo().apply { targetUrl = "https://example.com/shared/note" }
        val intent = Intent(RuntimeEnvironment.getApplication(), ShareDialogActivity::class.java)
            .putExtra("share_model", info)
        val activity = Robolectric.buildActivity(ShareDialogActivity::class.java, intent).create().start().get()
        val list = activity.findViewById<RecyclerView>(R.id.rv_share)
        @Suppress("UNCHECKED_CAST")
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        assertEquals(ShareChannel.values().size, adapter.itemCount)

        val holder = adapter.createViewHolder(list, 0)
        adapter.bindViewHolder(holder, ShareChannel.CopyLink.ordinal)
        holder.itemView.findViewById<View>(R.id.iv_share_channel).performClick()

        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("https://example.com/shared/note", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertTrue(activity.isFinishing)
    }
}
