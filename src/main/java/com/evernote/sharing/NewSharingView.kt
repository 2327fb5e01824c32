package com.evernote.sharing

import androidx.annotation.StringRes
import app.ext.sendAppBroadcast
import com.evernote.Evernote
import com.evernote.RequestParams2
import com.evernote.ShareError
import com.evernote.ui.helper.DisplayUtils
import com.evernote.messaging.recipient.RecipientItem
import net.grandcentrix.thirtyinch.TiView

/**
 * The note/notebook sharing screen (NewSharingFragment) as its sharing presenter drives it: the people with
 * access, the public and private link rows, the share-update progress, the recipients picked, and the results
 * of the link and email actions.
 * It is also the SharingView that NoteSharePresenter (TiPresenter<SharingView>) drives: each SharingView call is
 * answered by the member of this screen that does the same job.
 */
interface NewSharingView : TiView, SharingView {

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

    override fun showRecipients(recipients: List<NewSharingPresenter.PublishItem>?) = showPeopleWithAccess(recipients)

    /** showLoading opens the update progress that showProgress (and hideProgress2) close, as in ProfileBaseFragment. */
    override fun showLoading() = showShareUpdateProgress()

    override fun showProgress() = hideShareUpdateProgress()

    override fun hideProgress2() = hideShareUpdateProgress()

    override fun showMessageRes(@StringRes messageRes: Int) = showStringToastRes(messageRes)

    override fun showToastRes(@StringRes messageRes: Int) = showStringToastRes(messageRes)

    /** The notice of who can open the link (only_people_with_access...). */
    override fun showSuccessRes(@StringRes messageRes: Int) = setPrivateLinkPermissionsText(messageRes)

    /** The private link fetched for copy_private_link. */
    override fun showLink(link: String) = copyInternalLink(link)

    /** The private link could not be had. */
    override fun showEmptyState() = showOperationFailed()

    override fun setLoading(b: Boolean) = showPublicLink(b)

    override fun setPublicLinkEnabled(b: Boolean) = showPublicLink(b)

    /** The formatted "stopped sharing with N" text of unshareAll. */
    override fun setPublicLink(link: String) = showMessage(link)

    override fun setSharingEnabled(b: Boolean) = setRecipientAreaVisible(b)

    /** The share-changed broadcast, as ProfileBaseFragment sends it. */
    override fun showShareSuccess(requestParams: RequestParams2) =
        Evernote.getAppContext().sendAppBroadcast(DisplayUtils.toShareResult(requestParams))

    /** This screen shows no recipient card (nothing calls it here). */
    override fun showRecipientCard(recipientName: String, s: String, b: Boolean, s1: String) {}
}
