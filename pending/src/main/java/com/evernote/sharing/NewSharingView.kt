package com.evernote.sharing

import androidx.annotation.StringRes
import com.evernote.ShareError
import com.evernote.messaging.recipient.RecipientItem
import net.grandcentrix.thirtyinch.TiView

/**
 * The note/notebook sharing screen (NewSharingFragment) as its sharing presenter drives it: the people with
 * access, the public and private link rows, the share-update progress, the recipients picked, and the results
 * of the link and email actions.
 */
interface NewSharingView : TiView {

    fun showPeopleWithAccess(recipients: List<NewSharingPresenter.PublishItem>?)

    /** Shows the public link row, switched on or off. */
    fun showPublicLink(enable: Boolean)

    /** False when the user may not share: the recipient field and message are hidden. */
    fun setRecipientAreaVisible(isVisible: Boolean)

    fun showShareUpdateProgress()

    fun hideShareUpdateProgress()

    fun getSelectedRecipients(): List<RecipientItem>

    /** The sharing changed: the menu actions (share, stop sharing) are brought up to date. */
    fun onSharingChanged()

    fun copyInternalLink(link: String)

    fun openEmailComposer(subjectUnencoded: String?, message: String?, hasMessage: Boolean, storeUrl: String?)

    fun showStringToastRes(@StringRes resId: Int)

    fun setPrivateLinkPermissionsText(@StringRes resId: Int)

    /** Selects the privilege level (0 view, 1 edit, 2 edit and invite) in the new recipients' spinner. */
    fun setPrivilegeSelection(privilege: Int)

    fun showMessage(message: String)

    /** Whether the screen is still attached to its activity. */
    fun isActive(): Boolean

    fun showStringToast(@StringRes resId: Int)

    fun showNoteError(error: ShareError)

    fun showOperationFailed()

    /** The result of the email composer: failed true when the mail was not sent. */
    fun onEmailResult(failed: Boolean)
}
