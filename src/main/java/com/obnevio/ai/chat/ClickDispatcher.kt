/*
 * Routes one View click to one of five handlers, chosen by the classIndex fixed at construction.
 * targetObject and sourceObject are stored as Any and cast to the types a route expects only when
 * the click arrives. A pairing of index and objects that does not match therefore fails at click
 * time with a ClassCastException, not when the listener is built.
 */
package com.obnevio.ai.chat

import android.content.Intent
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import com.evernote.note.composer.richtext.ce.beans.Comment
import com.obnevio.ai.chat.bean.AiChatItem
import com.obnevio.discoveryinxiang.ui.item.NoteFeedsBannerVpAdapter
import com.obnevio.calrazo.ui.CalraZoScanIntroActivity
import com.obnevio.peltelio.comment.view.adapter.CommentAdapter
import com.obnevio.peltelio.note.PelteLioFragment
import kotlin.jvm.internal.Ref

/**
 * 点击事件分发器，按构造入参路由到对应目标。
 */
class ClickDispatcher(val targetObject: Any, val sourceObject: Any, val classIndex: Int) :
    View.OnClickListener {

    /**
     * Route 0: targetObject must be a PdfAiChatAdapter and sourceObject an AiChatItem, and both go
     * with the clicked view to the adapter's static onChatItemClick.
     */
    private fun onChatItemClick(v: View?) {
        val adapter = targetObject as PdfAiChatAdapter
        val item = sourceObject as AiChatItem

        PdfAiChatAdapter.onChatItemClick(adapter, item, v)
    }

    /**
     * Unlike the other routes, here the adapter is sourceObject and targetObject is a Ref.ObjectRef.
     */
    private fun onBannerItemClick(v: View?) {
        val originReference = targetObject as Ref.ObjectRef<*>
        val originAdapter = sourceObject as NoteFeedsBannerVpAdapter
        NoteFeedsBannerVpAdapter.onBannerItemClick(originReference, originAdapter, v)
    }

    private fun onBluetoothSettingsClick(v: View?) {
        // Route 2 dismisses the dialog before opening the system Bluetooth settings screen from
        // the activity; v is never read.
        val originDialog = targetObject as AlertDialog
        val originActivity = sourceObject as CalraZoScanIntroActivity
        with(originActivity) {
            originDialog.dismiss()
            originActivity.startActivity(Intent(Settings.ACTION_BLUETOOTH_SETTINGS))
        }
    }

    /**
     * Route 3: sourceObject is the Comment and targetObject the CommentAdapter, the reverse of
     * route 0's order.
     */
    private fun onCommentClick(v: View?) {
        val originComment = sourceObject as Comment
        val originAdapter = targetObject as CommentAdapter
        CommentAdapter.onCommentClick(originAdapter, originComment, v)
    }

    /**
     * Reached through the else branch, so its casts run for any unlisted classIndex, for example 4
     * or -1.
     */
    private fun onNotRemindAgainClick(v: View?) {
        val foldIconImageView = sourceObject as ImageView
        val originFragment = targetObject as PelteLioFragment
        PelteLioFragment.onNotRemindAgainClick(originFragment, foldIconImageView, v)
    }

    /**
     * classIndex picks the route, and any value other than 0 to 3 goes to onNotRemindAgainClick.
     */
    override fun onClick(v: View?) {
        // For example, ClickDispatcher(adapter, item, 0) always ends in onChatItemClick, because
        // classIndex is a val and the route cannot change after construction.
        when (classIndex) {
            0 -> onChatItemClick(v)
            1 -> onBannerItemClick(v)
            2 -> onBluetoothSettingsClick(v)
            3 -> onCommentClick(v)
            else -> onNotRemindAgainClick(v)
        }
    }
}
