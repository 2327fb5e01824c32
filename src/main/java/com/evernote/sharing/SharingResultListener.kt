package com.evernote.sharing

import com.evernote.messaging.ChatEvent
import com.evernote.messaging.recipient.RecipientItem
import net.grandcentrix.thirtyinch.TiView
import messagestore.Message2 as ShareResult
import messagestore.MessageAttachment as ShareAttachment

/**
 * The sharing screen as the message sender (MessageSendPresenter) reports to it: a share sent with its
 * message, stored to send once online, failed, or held for the user's answer (a pending action) or an error.
 */
interface SharingResultListener : TiView {

    /** The recipients the message goes to. */
    fun getSelectedRecipients(): List<RecipientItem>

    fun onSendStarted()

    fun onChatEvent(chatEvent: ChatEvent)

    /** The share was stored and goes out once the device is online. */
    fun onShareSent(share: ShareAttachment)

    fun onSendResult(code: Long, result: ShareResult?)

    fun onSendError(e: Exception)

    fun onSendComplete(complete: Boolean)

    /** The send waits for the user (external users, a blocked contact, recipients the attachment is not shared with). */
    fun showPendingAction(action: MessageSender.ContactException?)

    fun showError(error: MessageSender.RecipientException?)
}
