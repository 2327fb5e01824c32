package com.evernote.sharing

import app.image.SharePrivilege
import com.evernote.client.Account2
import com.evernote.ui.helper.DisplayUtils
import com.evernote.ui.helper.ShareUtils
import com.evernote.ui.notebook.NotebookSharingSession
import com.obnevio.R
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import logging2.Logger2
import java.util.concurrent.Callable

/**
 * The sharing screen of a notebook: its members and open invitations (ShareUtils.ShareRecipient rows, itemType
 * 0) and, for a business notebook, its place in the business library (a BusinessPublishItem, itemType 1), read
 * through the notebook's sharing session. Privilege changes and unsharing go to the service as notebook share
 * updates (ShareUtils.applyPrivilegeChange / prepareShareUpdate), after which the rows are loaded again.
 */
class NotebookSharingPresenter(
    logger: Logger2,
    private val shareUtils: ShareUtils,
    private val networkHelper: DisplayUtils,
    private val session: NotebookSharingSession,
    notebookGuid: String?,
    linkedNotebookGuid: String?,
    isLinked: Boolean,
    isBusiness: Boolean,
    account: Account2
) : NewSharingPresenter(logger, notebookGuid ?: "", linkedNotebookGuid, account, isLinked, isBusiness) {

    /** The sharing levels of the permission spinners: the ordinal is the level (0 view, 1 edit, 2 edit and invite). */
    enum class PrivilegeLevel {
        VIEW,
        EDIT,
        EDIT_AND_INVITE
    }

    private var items: MutableList<PublishItem>? = null
    private var unshareItems: List<PublishItem>? = null
    private var editable = false

    override fun getNoteGuid(): String? = mAttachGuid

    /** A notebook has no public link on this screen (canCreatePublicLink is false): published notebooks show as a row. */
    override fun getPublicLinkUrl(): String? = null

    override fun getLinkedNotebookGuid(): String? = mAttachLNBGuid

    override fun getPermissionState(c: PublishItem?): PermissionState = PermissionState.empty()

    override fun countRecipients(items: List<PublishItem>): Int = items.count { it.value is ShareUtils.ShareRecipient }

    override fun getItems(): List<PublishItem>? = items

    override fun isSelectable(i: PublishItem): Boolean = true

    /** The user may change the notebook's sharing once it is loaded, unless the notebook forbids new shares. */
    override fun isEditable(): Boolean = editable

    /** Any member or invitation but the signed-in user's own membership. */
    override fun canShareWith(i: PublishItem): Boolean {
        val recipient = i.value as? ShareUtils.ShareRecipient ?: return false
        val membership = recipient.shareObject as? app.model2.UserMembership
        return membership == null || membership.recipientUserId != userId
    }

    override val isPublicLinkEnabled: Boolean
        get() = getPublicLinkUrl() != null

    override val isUnshareEnabled: Boolean
        get() = editable && items.orEmpty().any { canShareWith(it) }

    /** A business library row may be edited when the user may publish the notebook to the business. */
    fun canEdit(item: BusinessPublishItem): Boolean = editable && item.canPublishToBusiness

    override fun setRecipientsToUnshare(items: List<PublishItem>) {
        unshareItems = ArrayList(items)
    }

    override fun updatePrivilege(item: PublishItem, privilege: SharingPrivilege) {
        val recipient = item.value as? ShareUtils.ShareRecipient ?: return
        val level = if (privilege == SharingPrivilege.UNSHARE) null else SharePrivilege.findByValue(privilege.ordinal)
        runUpdate(Completable.defer {
            shareUtils.prepareShareUpdate(session, shareUtils.applyPrivilegeChange(recipient, level)).ignoreElement()
        }, R.string.notebook_sharing_error_network)
    }

    /** The notebook has no private link: the user is told the operation cannot be done here. */
    override fun requestPrivateLink() {
        view?.showEmptyState()
    }

    override fun canCreatePublicLink(): Boolean = false

    override fun onAttachView(view: SharingView) {
        if (items == null) {
            fetchData()
        }
    }

    override fun fetchData() {
        val load = Callable<MutableList<PublishItem>> {
            val rows = ArrayList<PublishItem>()
            val notebook = session.getNotebookDetails()
            editable = notebook.restrictions?.isNoCreateSharedNotebooks != true
            val business = notebook.businessNotebook
            if (isBusiness && business != null) {
                rows.add(BusinessPublishItem(
                    account.getAccountInfo().getBusinessName() ?: "",
                    notebook.isPublished,
                    business.privilege,
                    business.notebookDescription,
                    notebook.restrictions?.isNoShareNotesWithBusiness != true
                ))
            }
            val shares = session.fetchNotebookShares()
            for (membership in shares.memberships.orEmpty()) {
                val recipient = ShareUtils.ShareRecipient(session.resolveUserName(membership), true, membership, null)
                recipient.avatarUrl = account.getMessagingManager().getPhotoUrl(membership.recipientUserId)
                rows.add(RecipientRow(recipient))
            }
            for (invitation in shares.invitations.orEmpty()) {
                val name = session.resolveRecipient(invitation) ?: invitation.displayName
                rows.add(RecipientRow(ShareUtils.ShareRecipient(name, false, invitation, null)))
            }
            rows
        }
        view?.showLoading()
        val d = Single.fromCallable(load)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ rows ->
                items = rows
                view?.let {
                    it.hideProgress2()
                    it.showRecipients(rows)
                    it.setSharingEnabled(editable)
                }
            }, { e ->
                logger.error("fetchData(): error encountered", e)
                view?.let {
                    it.hideProgress2()
                    it.showMessageRes(R.string.notebook_sharing_error_network)
                    it.finishActivity()
                }
            })
        disposeOnUnbind(d)
    }

    override fun unshareAll() {
        unshareNote(null)
    }

    /** Removes every member and invitation the user may remove (those set by setRecipientsToUnshare, else all). */
    override fun unshareNote(title: String?) {
        val targets = (unshareItems ?: items.orEmpty()).filter { canShareWith(it) }
            .mapNotNull { it.value as? ShareUtils.ShareRecipient }
        unshareItems = null
        runUpdate(Completable.concat(targets.map { recipient ->
            Completable.defer {
                shareUtils.prepareShareUpdate(session, shareUtils.applyPrivilegeChange(recipient, null)).ignoreElement()
            }
        }), R.string.notebook_sharing_error_network)
    }

    /** Runs a share update off the main thread with the progress shown, then loads the rows again. */
    private fun runUpdate(update: Completable, errorRes: Int) {
        if (networkHelper.isOffline) {
            view?.showMessageRes(errorRes)
            return
        }
        view?.showLoading()
        val d = update
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                view?.hideProgress2()
                fetchData()
            }, { e ->
                logger.error("updateShares(): error encountered", e)
                view?.let {
                    it.hideProgress2()
                    it.showMessageRes(errorRes)
                }
            })
        disposeOnUnbind(d)
    }

    /** A member or invitation row. */
    class RecipientRow(val recipient: ShareUtils.ShareRecipient) : PublishItem {
        override val value: Any
            get() = recipient
        override val itemType: Int
            get() = 0
    }

    companion object {
        /** The sharing level of a notebook or note privilege; none counts as view. */
        @JvmStatic
        fun toPrivilegeLevel(privilege: SharePrivilege?): PrivilegeLevel {
            return when (privilege) {
                SharePrivilege.FULL_ACCESS -> PrivilegeLevel.EDIT_AND_INVITE
                SharePrivilege.MODIFY_NOTE, SharePrivilege.MODIFY_NOTEBOOK_PLUS_ACTIVITY -> PrivilegeLevel.EDIT
                else -> PrivilegeLevel.VIEW
            }
        }
    }
}
