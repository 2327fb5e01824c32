package com.evernote.sharing

import app.image.NotebookPermissionType
import app.image.SharePrivilege
import com.evernote.messaging.ChatEvent
import com.evernote.messaging.MessagingRecipient
import com.evernote.ui.helper.DisplayUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import logging2.Logger2
import messaging.AttachmentType
import messagestore.Message2
import messagestore.MessageAttachment
import net.grandcentrix.thirtyinch.TiPresenter

/**
 * Sends the sharing screen's message with the note or notebook attached (target) to the recipients the
 * screen holds, through MessageSender: the recipients are made thread participants, validated (not only
 * oneself, not too many, no outside users on a business note, no blocked contact), checked for access to
 * the attachment, then the message goes to their thread or a new one. A check the user may overrule (a
 * MessageSender.ContactException) is shown as a pending action; resolvePendingAction sends again past it.
 */
class MessageSendPresenter(
    private val logger: Logger2,
    private val sender: MessageSender,
    private val target: MessageAttachment,
    private val networkHelper: DisplayUtils,
    /** The linked notebook the attachment sits in, null for one of the user's own. */
    val linkedNotebookGuid: String?
) : TiPresenter<SharingResultListener>() {

    /** The privilege the recipients get: 0 view, 1 edit, 2 edit and invite (the service's number less one). */
    @JvmField
    var mPrivilegeLevel: Int = 0

    private var lastText: String? = null
    private var sending: Disposable? = null

    /** The longest message body, in bytes of its escaped text. */
    fun getMaxMessageLength(): Int = sender.maxBodyBytes

    /** Sends text to the recipients the screen holds now. */
    fun send(text: String) {
        lastText = text
        send(text, null)
    }

    /**
     * The user accepted what the pending action warned of: the message is sent again past that check (outside
     * users or a blocked contact skip the participant checks, the blocked contact being unblocked first;
     * recipients without access skip the access check). No pending action, or no message sent yet, does nothing.
     */
    fun resolvePendingAction(action: MessageSender.ContactException?) {
        val text = lastText
        if (action == null || text == null) {
            return
        }
        send(text, action)
    }

    private fun send(text: String, resolved: MessageSender.ContactException?) {
        val listener = view ?: return
        val recipients = listener.getSelectedRecipients()
        val checkParticipants = resolved !is MessageSender.ExternalUsersException && resolved !is MessageSender.BlockedContactException
        val checkAccess = resolved !is MessageSender.RecipientNamesException
        val notePrivilege = if (target.type == AttachmentType.NOTE) SharePrivilege.findByValue(mPrivilegeLevel + 1) else null
        val notebookPrivilege = if (target.type == AttachmentType.NOTEBOOK) NotebookPermissionType.findByValue(mPrivilegeLevel + 1) else null
        listener.onSendStarted()
        sending?.dispose()
        sending = Observable.fromIterable(recipients)
            .map(RecipientToThreadFunction(sender))
            .toList()
            .toObservable()
            .filter(MessageValidationPredicate(sender, recipients, target, checkParticipants))
            .filter { participants -> !checkAccess || MessageCheckPredicate(sender, target, text).test(participants) }
            .map(MessageSendFunction(sender, resolved, text, target, notePrivilege, notebookPrivilege))
            .map { it as Message2 }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ message -> onSent(message, recipients.size) }, { e -> onFailed(e) })
    }

    private fun onSent(message: Message2, recipientCount: Int) {
        logger.debug("send(): message to $recipientCount recipients queued, linked notebook $linkedNotebookGuid")
        val listener = view ?: return
        listener.onChatEvent(ChatEvent(message, if (message.isSetMessageThreadId) message.messageThreadId else -1L))
        if (networkHelper.isOffline) {
            // Queued: it goes out with the message sync once the device is online.
            listener.onShareSent(target)
        } else {
            listener.onSendResult(message.id, message)
        }
        listener.onSendComplete(true)
    }

    private fun onFailed(e: Throwable) {
        val listener = view ?: return
        when (e) {
            is MessageSender.ContactException -> listener.showPendingAction(e)
            is MessageSender.RecipientException -> listener.showError(e)
            else -> {
                logger.error("send(): failed", e)
                listener.onSendError(if (e is Exception) e else RuntimeException(e))
            }
        }
        listener.onSendComplete(false)
    }

    override fun onDestroy() {
        sending?.dispose()
    }
}
