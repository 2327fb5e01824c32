/*
 * Shows and changes who a single note is shared with, and feeds the results to an attached
 * SharingView on the main thread. fetchData first loads the user's permissions, the public link
 * and the recipient list on the io scheduler, then redraws the view. setSharedRecipients2 turns
 * the recipients into list rows: one per recipient, an optional parent-notebook row, and merged
 * rows for anonymous users. updatePrivilege changes or removes one recipient and unshareNote stops
 * sharing with everyone; both depend on state that fetchData filled earlier. Before a notification
 * goes out, unshareItems must hold a snapshot of the rows to notify, and sendNotification clears
 * it afterwards.
 */
package com.evernote.sharing

import android.text.TextUtils
import android.util.Log
import binding.RxTransformers
import com.evernote.Evernote
import com.evernote.RequestParams2
import com.evernote.android.plurals.PluralFormatter
import com.evernote.client.Account2
import com.evernote.client.SingleNoteShareClient
import com.evernote.client.tracker.Tracker as EventTracker
import com.evernote.client.tracker.Tracker
import com.evernote.sharing.NewSharingPresenter.PermissionState
import com.evernote.sharing.NewSharingPresenter.PublishItem
import com.evernote.sharing.NewSharingPresenter.SharingPrivilege
import com.evernote.sharing.profile.ProfileSharingPresenter
import com.evernote.ui.helper.DisplayUtils
import com.evernote.ui.helper.NoteHelper
import com.evernote.ui.helper.NoteListCursor
import com.evernote.ui.helper.NotePermissionHelper
import com.evernote.ui.helper.Permissions
import com.evernote.ui.helper.ShareUtils
import com.evernote.util.AccountUtils
import com.evernote.util.FeatureGate
import com.evernote.util.StringUtils2
import com.evernote.util.ToastUtils
import com.google.gson.JsonArray
import com.obnevio.R
import com.obnevio.velvitra.dbhelper.VelviTraNoteDao
import com.obnevio.velvitra.dbhelperwrapper.VelviTraNoteRepository
import logging2.Logger2
import app.model2.InvitationInfo
import app.model2.MembershipInfo
import app.model2.ShareUpdateResult
import sharing.SharingService
import app.image.SharePrivilege
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit

/**
 * The superclass receives the logger, note guid, linked notebook guid, account and flags; init
 * also assigns logger and parentNotebookGuid, which are inherited properties.
 */
open class NoteSharePresenter(logger: Logger2, shareUtils: ShareUtils, networkMonitor: DisplayUtils, stringFormatter: PluralFormatter, relationshipManager: SingleNoteShareClient, account: Account2, noteGuid: String, parentNotebookGuid: String?, linkedNotebookGuid: String?, isLinked: Boolean, isBusiness: Boolean) : NewSharingPresenter(logger, noteGuid, linkedNotebookGuid, account, isLinked, isBusiness) {
    /**
     * Set by onAttachView. unshareNote falls back to it when currentView() returned null at the
     * time of the call.
     */
    protected var view: SharingView? = null
    protected val shareUtils: ShareUtils
    protected val networkMonitor: DisplayUtils
    protected val stringFormatter: PluralFormatter
    protected val relationshipManager: SingleNoteShareClient
    /**
     * Taken from account.uiHelper at construction and used only to read the note title for the
     * removal notification.
     */
    protected var sharingHelper: NoteHelper
    /**
     * Null until fetchData loads it, and null makes both canManage and isEditable return false.
     */
    protected var sharePermissions: Permissions? = null
    protected val features: FeatureGate
    protected val tracker: EventTracker
    /**
     * Null means no public link is known. fetchData sets it from shareUtils.shareNote, and
     * createPublicLink sets it after creating a link.
     */
    protected open var publicLink: String? = null
    /**
     * Keyed by invitation recipientIdentityId; stays null when recipients came from the
     * shareUtils.getRecipients fallback.
     */
    protected var invitationsById: Map<Long, InvitationInfo>? = null
    /**
     * Keyed by membership recipientUserId, and null in the same fallback case as invitationsById.
     */
    protected var membershipsByUserId: Map<Int, MembershipInfo>? = null
    /**
     * The raw recipient list last passed to setSharedRecipients2; updatePrivilege removes a
     * recipient from it on unshare.
     */
    protected var sharedRecipients: List<NoteListCursor.ShareRecipient>? = null
    /**
     * Computed in fetchData as note shared or within member limit, and gates unshareNote through
     * isUnshareEnabled.
     */
    protected var profileUnshareEnabled: Boolean = false
    /**
     * The rows currently shown; setSharedRecipients2 replaces the whole list and updatePrivilege
     * removes single rows from it.
     */
    private var items: MutableList<PublishItem>? = null
    /**
     * Snapshot of rows whose user ids sendNotification reads; sendNotification sets it back to
     * null when done.
     */
    private var unshareItems: MutableList<PublishItem>? = null

    init {
        this.logger = logger
        this.shareUtils = shareUtils
        this.networkMonitor = networkMonitor
        this.relationshipManager = relationshipManager
        sharingHelper = account.uiHelper
        this.parentNotebookGuid = parentNotebookGuid
        this.stringFormatter = stringFormatter
        // Feature gate and tracker are read once here and reused for every later check.
        features = AccountUtils.features()
        tracker = AccountUtils.tracker()
    }

    override fun getNoteGuid(): String? {
        return mAttachGuid
    }

    override fun getPublicLinkUrl(): String? {
        return publicLink
    }

    override fun getLinkedNotebookGuid(): String? {
        return mAttachLNBGuid
    }

    /**
     * Returns an empty state for every item, including null.
     */
    override fun getPermissionState(c: PublishItem?): PermissionState {
        return PermissionState.empty()
    }

    /**
     * Skips the parent-notebook row and the current user's row. Example: [parent notebook, current
     * user, Ann, anonymous group] gives 2, because a merged anonymous group counts as one.
     */
    override fun countRecipients(items: List<PublishItem>): Int {
        var count = 0
        for (i in items) {
            if (i is ParentNotebookItem || isCurrentUser(i)) {
                continue
            }
            count++
        }
        return count
    }

    /**
     * Only rows whose value is a ShareRecipient are compared by userId. Any other row, or an
     * exception while reading it, gives false.
     */
    private fun isCurrentUser(i: PublishItem): Boolean {
        try {
            if (i.value is NoteListCursor.ShareRecipient) {
                return (i.value as NoteListCursor.ShareRecipient).userId ==
                        account.userId
            }
        } catch (e: Exception) {
            logger.error("isCurrentUser(): error", e)
        }
        return false
    }

    override fun getItems(): List<PublishItem>? {
        return items
    }

    override fun isSelectable(i: PublishItem): Boolean {
        return true
    }

    /**
     * Needs loaded permissions with both noEmail and noShare false; canManage checks only noShare.
     */
    override fun isEditable(): Boolean {
        return sharePermissions != null &&
                !sharePermissions!!.noEmail && !sharePermissions!!.noShare
    }

    override fun canShareWith(i: PublishItem): Boolean {
        return canManage()
    }

    /**
     * False while no public link is known. When a link exists it also needs note sharing enabled
     * on the account and canManage.
     */
    override val isPublicLinkEnabled: Boolean
        get() = if (publicLink != null) {
            (account != null && account.accountInfo.isNoteSharingEnabled() && canManage())
        } else false

    /**
     * Logs its value on every read.
     */
    override val isUnshareEnabled: Boolean
        get() {
            Log.d("profile", "profile unshare is enabled:" + profileUnshareEnabled)
            return profileUnshareEnabled
        }

    /**
     * Works on a single row. The row is first copied into unshareItems so a removal notification
     * reaches only that recipient. collapseAnonymousUsers does nothing on a one-row list, because
     * its loop runs only while curPos < size - 1, which here is 0.
     */
    override fun updatePrivilege(item: PublishItem, privilege: SharingPrivilege) {
        val view: SharingView? = currentView() as SharingView?
        val itemsCopy: MutableList<PublishItem> = ArrayList()
        itemsCopy.add(item)
        collapseAnonymousUsers(itemsCopy)
        unshareItems = itemsCopy
        val recipient = item.value as NoteListCursor.ShareRecipient
        // The SharingPrivilege ordinal is looked up as a SharePrivilege value, and the result may
        // be null; a null is handled below like a change.
        val newPrivilege = SharePrivilege.findByValue(privilege.ordinal)
        val stopSharing = privilege == SharingPrivilege.UNSHARE
        // When offline, the message appears only if the user actually asked for something
        // different. The current items are always sent back to the view so the list is redrawn as
        // it was.
        if (networkMonitor.isOffline()) {
            if (view != null) {
                if (stopSharing || newPrivilege!!.value != recipient.privilege) {
                    view.showMessageRes(R.string.notebook_sharing_error_network)
                }
                view.showRecipients(items)
            }
            logger.error("onPrivilegeChange(): Network unreachable.", null)
            return
        }
        // True only for a real privilege change. Picking the privilege the recipient already has
        // makes both this and stopSharing false, so when newPrivilege is non-null nothing happens
        // and no loading indicator is shown.
        val updatePrivilege = !stopSharing && newPrivilege!!.value != recipient.privilege
        if (newPrivilege == null || updatePrivilege) {
            view?.showLoading()
            // These lookups rely on the keys built in fetchData: memberships by user id,
            // invitations by identity id.
            val membership = membershipsByUserId?.get(recipient.userId)
            val invitation = invitationsById?.get(recipient.identityId)
            // The server call runs on the io scheduler and fails if it takes longer than the
            // inherited timeout in milliseconds.
            val obsUpdate = shareUtils.updateShare(mAttachGuid, recipient, membership,
                    invitation, newPrivilege)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .timeout(timeout, TimeUnit.MILLISECONDS)
                    .map { result: ShareUpdateResult ->
                        if (result.isSetErrors) {
                            logger.error("Failed to update single note share permission:", null)
                            throw Exception("Failed to update single note share permission:" + result.errors)
                        }
                        if (stopSharing) {
                            // Local removal uses the user id when it is positive; otherwise it
                            // uses a positive identity id, as with an invitation that has no user
                            // yet.
                            if (recipient.userId > 0) {
                                account.uiHelper.removeSharedNoteRecipient(mAttachGuid,
                                        recipient.userId)
                            } else if (recipient.identityId > 0L) {
                                account.uiHelper.removeSharedNote(mAttachGuid,
                                        recipient.identityId.toInt())
                            }
                            (sharedRecipients as MutableList<Any>).remove(item)
                            // Both removals match because the list calls item.equals on each
                            // element, and RecipientItem2.equals accepts the raw ShareRecipient as
                            // well as the row.
                            items!!.remove(item)
                        } else if (updatePrivilege) {
                            account.uiHelper.updateSharedNotePrivilege(mAttachGuid,
                                    recipient.identityId.toInt(), newPrivilege!!.value)
                            recipient.privilege = newPrivilege.value
                        }
                        // Runs whenever newPrivilege is non-null, so a removed recipient's object
                        // also has its privilege overwritten.
                        newPrivilege?.let { recipient.privilege = it.value }
                        true
                    }
            // Zipping with this timer means the outcome is not delivered before delay milliseconds
            // have passed, even when the update finishes sooner; the zip passes on the update's
            // Boolean.
            val target = io.reactivex.Maybe.timer(delay, TimeUnit.MILLISECONDS,
                    io.reactivex.schedulers.Schedulers.computation())
            // A failure still sends the share-changed intent to the view, shows the failure
            // message and redraws the items, then emits false so the success handler returns
            // early.
            io.reactivex.Maybe.zip(target, obsUpdate, io.reactivex.functions.BiFunction { _: Long?, second: Boolean? -> second }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).onErrorReturn { throwable: Throwable? ->
                logger.error("updateSingleNoteSharePrivilege(): Error", throwable)
                val failedView = currentView() as SharingView?
                if (failedView != null) {
                    // The view receives an action named for single-note share changes, with the
                    // note guid as the note_guid extra.
                    val intent = RequestParams2()
                    intent.name = "com.obnevio.action.ACTION_SINGLE_NOTE_SHARE_CHANGED"
                    intent.extras.put("note_guid", mAttachGuid)
                    failedView.showShareSuccess(intent)
                    failedView.showMessageRes(R.string.operation_failed)
                    failedView.showRecipients(items)
                    failedView.showProgress()
                }
                false
            }.subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe({
                logger.debug("updateSingleNoteSharePrivilege(): success:$it", null)
                // False comes only from the error branch above, which has already updated the
                // view.
                if (it != true) return@subscribe
                val successView = currentView() as SharingView?
                if (successView != null) {
                    val intent = RequestParams2()
                    intent.name = "com.obnevio.action.ACTION_SINGLE_NOTE_SHARE_CHANGED"
                    intent.extras.put("note_guid", mAttachGuid)
                    successView.showShareSuccess(intent)
                    // Only a removal redraws the list, records the tracker event and sends
                    // notification type 4 to the ids in unshareItems.
                    if (stopSharing) {
                        successView.showRecipients(items)
                        Tracker.trackEvent("SPACE",
                                "Share_Note_Page", "Remove_Member_Success", null)
                        sendNotification(this, sharingHelper.getNoteTitle(mAttachGuid, isLinked),
                                mAttachGuid, 4)
                    }
                    successView.showToastRes(R.string.new_sharing_permission_changed)
                    successView.showProgress()
                }
            }, io.reactivex.internal.functions.Functions.ON_ERROR_MISSING, io.reactivex.internal.functions.Functions.EMPTY_ACTION)
        }
    }

    /**
     * Shows the fetched link when there is no error and the string is non-empty. An error or an
     * empty string shows the empty state instead.
     */
    override fun requestPrivateLink() {
        account.uiHelper.getNoteLinkAsync(mAttachGuid)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .compose(RxTransformers.bindSingle(this))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe { linkStr: String?, linkThrowable: Throwable? ->
                    if (linkThrowable == null && !TextUtils.isEmpty(linkStr)) {
                        (currentView() as SharingView).showLink(linkStr!!)
                    } else {
                        logger.error("onUserClickPrivateLink ", linkThrowable)
                        (currentView() as SharingView).showEmptyState()
                    }
                }
    }

    /**
     * Unlike isPublicLinkEnabled, this does not need an existing link, but it does need the
     * PUBLIC_LINKS feature for the account.
     */
    override fun canCreatePublicLink(): Boolean {
        return account != null && account.accountInfo.isNoteSharingEnabled() && canManage() &&
                features.checkFeatureAccess(FeatureGate.FeatureType.PUBLIC_LINKS, account)
    }

    /**
     * Needs loaded permissions with noShare false. fetchData checks this before it asks the server
     * for memberships and invitations.
     */
    fun canManage(): Boolean {
        return sharePermissions != null && !sharePermissions!!.noShare
    }

    /**
     * Wraps each recipient in a row, may append a parent-notebook row, merges anonymous rows, and
     * then replaces items and both lookup maps together.
     */
    fun setSharedRecipients2(recipients: List<NoteListCursor.ShareRecipient>, memberships: Map<Int, MembershipInfo>?, invitations: Map<Long, InvitationInfo>?) {
        logger.debug("setSharedRecipients(): " + recipients.size, null)
        sharedRecipients = recipients
        val items: MutableList<PublishItem> = ArrayList()
        for (r in recipients) {
            items.add(RecipientItem2(r))
        }
        val notebookGuid = parentNotebookGuid
        if (notebookGuid != null) {
            // The parent-notebook row is added only when that notebook has at least one share
            // recipient. Example: 3 recipients formats the plural string with N = "3" and the
            // notebook's name.
            val memberCount = account.noteStoreProvider.countNotebookShareRecipients(notebookGuid, isLinked)
            if (memberCount > 0) {
                val notebookName = account.noteStoreProvider.getNotebookNameOrShareName(notebookGuid, isLinked)
                // notebookName must be non-null here, or this line throws.
                val text = stringFormatter.format(R.string.plural_parent_notebook_shared, "N", memberCount.toString(), "NOTEBOOK", notebookName!!)
                items.add(ParentNotebookItem(ParentNotebookInfo(text)))
            }
        }
        // The parent-notebook row has itemType 3, so collapsing leaves it where it is.
        collapseAnonymousUsers(items)
        this.items = items
        membershipsByUserId = memberships
        invitationsById = invitations
    }

    /**
     * Example: [anon p1, Ben, anon p1, anon p2]. At position 0 the backward scan skips the p2 row,
     * removes the matching p1 row and skips Ben, which gives N = 2 for the group row. The result
     * is [group p1, Ben, anon p2]. Ben is at position 1, and position 2 is last, so the loop
     * stops.
     */
    private fun collapseAnonymousUsers(items: MutableList<PublishItem>): MutableList<PublishItem> {
        // Collapse multiple anonymous users into a single item
        // Loop through all the items up to the last one (no comparisons
        // will be needed past that item since there's nothing to compare to)
        var curPos = 0
        while (curPos < items.size - 1) {
            val curItem = items[curPos]
            if (curItem.itemType == 0) {
                val curSharedRecipient = (curItem as RecipientItem2).recipient
                if (!curSharedRecipient.contact.isSetName) {
                    // How many items have the same access level as this one, and how
                    // many do we need to replace
                    val privilege = curSharedRecipient.privilege
                    // Rows are scanned from the end so that removeAt never shifts a position that
                    // has not been checked yet.
                    var numReplaced = 0
                    // Loop through each item after the current item
                    for (replacementPos in items.size - 1 downTo curPos + 1) {
                        val item = items[replacementPos]
                        if (item.itemType == 0) {
                            val sharedRecipient = (item as RecipientItem2).recipient
                            if (sharedRecipient.contact.isSetName) {
                                continue
                            }
                            if (sharedRecipient.privilege == privilege) {
                                items.removeAt(replacementPos)
                                numReplaced++
                            }
                        }
                    }
                    // The current row counts too, hence numReplaced + 1. The new group row has
                    // itemType 4, so later passes never treat it as a recipient.
                    if (numReplaced > 0) {
                        val text = stringFormatter.format(R.string.plural_anonymous_user_shared, "N", (numReplaced + 1).toString())
                        items[curPos] = AnonymousUsersItem(AnonymousUsersGroup(text, privilege))
                    }
                }
            }
            curPos++
        }
        return items
    }

    /**
     * Stores the view for unshareNote's fallback; the other methods read the view through
     * currentView().
     */
    override fun onAttachView(view: SharingView) {
        this.view = view
    }

    /**
     * With no link it creates one and drops the URL. With a link it runs UnshareLinkAction(this)
     * on the io scheduler instead; unshareNote calls this only when a link exists, so it always
     * takes that second branch.
     */
    fun ensurePublicLink(): io.reactivex.Completable {
        return if (publicLink == null) {
            createPublicLink().ignoreElement()
        } else {
            if (publicLink != null)
                io.reactivex.plugins.RxJavaPlugins.onAssembly(
                        io.reactivex.internal.operators.completable.CompletableFromAction(UnshareLinkAction(this)))
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            else io.reactivex.Completable.complete()
        }
    }

    /**
     * Does four steps in a Callable on the io scheduler: permissions, public link, server
     * relationships, and a fallback recipient list. Only a revoked-share error from the
     * relationship step makes the Completable fail; every other error is logged and the view is
     * still refreshed.
     */
    override fun fetchData() {
        val fetchDataAction = Callable<Boolean> {
            logger.debug("fetchData(): start", null)
            var success = false

            try {
                // Shared locally or within the member limit enables unshare. A failure anywhere in
                // this block leaves sharePermissions as it was.
                profileUnshareEnabled = account?.uiHelper!!.isNoteShared(mAttachGuid)
                val withinMemberLimit = ProfileSharingPresenter.isWithinMemberLimit(mAttachGuid, account)
                profileUnshareEnabled = profileUnshareEnabled || withinMemberLimit
                // Must run before canManage() below, which depends on these permissions.
                sharePermissions = NotePermissionHelper.getNotePermissions(account, mAttachGuid)
            } catch (e: Exception) {
                logger.error("loadPermissions() failed ", e)
            }
            try {
                // only go to the network when it is reachable
                shareUtils.shareNote(mAttachGuid, !networkMonitor.isOffline(), mAttachLNBGuid)?.let {
                    publicLink = it.url
                }

            } catch (e: Exception) {
                logger.error("loadPublicLink(): get note sharing properties error", e)
            }
            // Stays set only for a revoked-share error; every other error clears it, so the
            // Completable completes normally.
            var exceptionFound: Exception? = null

            // get memberships
            try {
                logger.debug("loadShareRecipients(): first try", null)
                // Only users who can manage see memberships and invitations. Everyone else falls
                // through to the fallback below.
                if (canManage()) {
                    try {
                        logger.debug("loadShareRecipients(): second try", null)
                        val c = relationshipManager.getNote(mAttachGuid)
                        if (c != null) {
                            logger.debug("loadShareRecipients(): relationships not null", null)
                            val recipients = ArrayList<NoteListCursor.ShareRecipient>()
                            val memberships = HashMap<Int, MembershipInfo>()
                            val invitations = HashMap<Long, InvitationInfo>()
                            // Recipients list memberships first, then invitations. Each is also
                            // stored under the key that updatePrivilege looks up later.
                            if (c.isSetMemberships) {
                                logger.debug("loadShareRecipients(): has memberships " + c.memberships.size, null)
                                for (m in c.memberships) {
                                    memberships[m.recipientUserId] = m
                                    recipients.add(shareUtils.createRecipient(m))
                                }
                            }
                            if (c.isSetInvitations) {
                                logger.debug("loadShareRecipients(): has invitations: " + c.invitations.size, null)
                                for (inv in c.invitations) {
                                    invitations[inv.recipientIdentityId] = inv
                                    recipients.add(NoteListCursor.ShareRecipient.fromInvitation(inv))
                                }
                            }

                            // apply our own permissions to the current user's item
                            for (r in recipients) {
                                // Only the signed-in user's row is changed, so it shows this
                                // user's own permission level.
                                if (r.userId == account.userId) {
                                    val before = SharePrivilege.findByValue(r.privilege)
                                    r.applyPermission(sharePermissions)
                                    val after = SharePrivilege.findByValue(r.privilege)
                                    if (before != after) {
                                        logger.debug("Updated privilege level for current user item, old $before, new $after", null)
                                    }
                                }
                            }
                            setSharedRecipients2(recipients, memberships, invitations)
                            success = true
                        }
                    } catch (e: Exception) {
                        exceptionFound = e
                        // For a revoked share, the note's VelviTra state is checked and the result
                        // goes to ExpungeRevokedShareCallback. A null guid sends false. The
                        // exception stays recorded and is rethrown at the end.
                        if (relationshipManager.isRevokedError(e)) {
                            logger.warn(
                                    "loadShareRecipients(): revoked single note share candidate, checking local state before expunge. noteGuid=$mAttachGuid, isLinked=$isLinked, parentNotebookGuid=$parentNotebookGuid",
                                    e
                            )
                            val observable = mAttachGuid?.let {
                                VelviTraNoteRepository.containsAnyVelviTra(listOf(it))
                            } ?: io.reactivex.Observable.just(false)
                            observable.subscribe(ExpungeRevokedShareCallback(this))
                        } else {
                            logger.error("loadShareRecipients(): error getting results from server", e)
                            exceptionFound = null
                        }
                    }
                }
                // Reached when the user cannot manage, when the server returned no relationships,
                // or when the request failed, including the revoked case. Null maps mean
                // updatePrivilege later finds no membership or invitation.
                if (!success) {
                    try {
                        logger.debug("loadShareRecipients(): not successful, get direct single note shared with", null)
                        setSharedRecipients2(shareUtils.getRecipients(mAttachGuid), null, null)
                    } catch (e: Exception) {
                        logger.error("loadShareRecipients(): get note sharing properties error", e)
                    }
                }
            } catch (e: Exception) {
                logger.error("loadShareRecipients(): get note sharing properties error", e)
                exceptionFound = null
            }

            // Rethrowing makes the Completable fail, so the error handler below runs instead of
            // the success handler.
            if (exceptionFound != null) {
                throw exceptionFound
            }
            true
        }
        // The Callable runs on the io scheduler, the stream is composed with
        // RxTransformers.bindCompletable(this), and both handlers run on the main thread.
        io.reactivex.plugins.RxJavaPlugins.onAssembly(io.reactivex.internal.operators.completable.CompletableFromCallable(fetchDataAction))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .compose(RxTransformers.bindCompletable(this))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe({
                    val view: SharingView? = currentView() as SharingView?
                    logger.debug("fetchData(): onSubscribe", null)
                    if (view != null) {
                        logger.debug("fetchData(): onSubscribe(): call showPeople", null)
                        view.showRecipients(items)
                        // hideProgress2 is called only when unshare is enabled.
                        if (profileUnshareEnabled) view.hideProgress2()
                        // Managers get sharing enabled, plus either a message when PUBLIC_LINKS is
                        // unavailable or setLoading with the link state. Non-managers get a
                        // message and sharing disabled.
                        if (canManage()) {
                            if (!features.checkFeatureAccess(FeatureGate.FeatureType.PUBLIC_LINKS, account)) {
                                view.showSuccessRes(R.string.only_people_with_access)
                            } else {
                                view.setLoading(isPublicLinkEnabled)
                            }
                            view.setSharingEnabled(true)
                        } else {
                            view.showSuccessRes(R.string.only_people_with_access_internal_link)
                            view.setSharingEnabled(false)
                        }
                    }
                },
                        { throwable: Throwable? ->
                            logger.error("fetchData(): error encountered", throwable)
                            val view = currentView() as SharingView?
                            if (view == null) {
                                logger.error("view in error handler is null, that's bad", null)
                            } else {
                                // The no-access message appears only for a revoked share whose
                                // note isNoteActive does not report as active; an empty stream
                                // counts as inactive. The activity finishes on every error.
                                if (throwable is Exception &&
                                        relationshipManager.isRevokedError(throwable) &&
                                        !VelviTraNoteDao().isNoteActive(mAttachGuid).blockingFirst(false)) {
                                    view.showMessageRes(R.string.no_longer_have_access_to_note)
                                }
                                view.finishActivity()
                            }
                        })
    }

    override fun setRecipientsToUnshare(items: List<PublishItem>) {
        unshareItems = ArrayList(items)
    }

    /**
     * Passing a null title means unshareNote sends no notification.
     */
    override fun unshareAll() {
        unshareNote(null)
    }

    /**
     * A known link is returned directly. Otherwise startSharingNote runs on the io scheduler, and
     * an empty result fails the Single with IllegalArgumentException.
     */
    fun createPublicLink(): io.reactivex.Single<String> {
        return if (publicLink != null) {
            io.reactivex.Single.just(publicLink)
        } else io.reactivex.plugins.RxJavaPlugins.onAssembly(
                io.reactivex.internal.operators.single.SingleFromCallable<String>(Callable<String> {
                    val b = shareUtils.startSharingNote(mAttachGuid,
                            mAttachLNBGuid)
                    if (StringUtils2.isEmpty(b)) {
                        throw IllegalArgumentException("note link is empty")
                    }
                    // Storing the link makes later calls return it directly and lets
                    // isPublicLinkEnabled see it.
                    publicLink = b
                    // Logged only in builds that are not release builds.
                    if (!buildinfo.BuildInfo.getInstance(Evernote.getAppContext()).isReleaseBuild()) {
                        logger.debug("createPublicLink: got note sharing link", null)
                    }
                    b
                }))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
    }

    /**
     * When isUnshareEnabled is false, nothing happens and the view gets no message. The recipient
     * count and link state are read on the calling thread, before the background work starts.
     */
    override fun unshareNote(title: String?) {
        if (items != null) {
            // Snapshot taken before fetchData reloads items, so notifications go to the
            // recipients who were shared before.
            unshareItems = ArrayList(items!!)
        }
        val view: SharingView? = currentView() as SharingView?
        if (networkMonitor.isOffline()) {
            if (view != null) {
                view.showMessageRes(R.string.notebook_sharing_error_network)
            }
            logger.error("unshareAll(): Network unreachable.", null)
            return
        }

        if (isUnshareEnabled) {
            if (view != null) {
                view.showLoading()
            }
            // Counted before the unshare, so the success text reports how many recipients were
            // removed.
            val recipientCount = countRecipients(visibleItems(items))
            val unshare = isPublicLinkEnabled

            io.reactivex.plugins.RxJavaPlugins.onAssembly(io.reactivex.internal.operators.single.SingleFromCallable<Int>(Callable<Int> {
                // Sharing stops first. If a link existed, ensurePublicLink then runs synchronously
                // in the same background call.
                relationshipManager.stopSharingNote(mAttachGuid)

                // The value is a string resource id, chosen by link state and
                // profileUnshareEnabled. It is formatted later with N set to recipientCount.
                val count = if (unshare) {
                    ensurePublicLink().blockingAwait()
                    if (this.profileUnshareEnabled) R.string.stop_sharing_with_everyone_note_success_and_unlink else R.string.public_link_disabled
                } else {
                    R.string.stop_sharing_with_everyone_note_success
                }

                logger.debug("unshareAll(): success!", null)
                // Reloads the state in the background. fetchData schedules its own work, so this
                // callable does not wait for it.
                fetchData()
                count
            }))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe({ count: Int? ->
                        Log.d("profile", "profile note title is:" + title)
                        ToastUtils.show(R.string.profile_stop_share_success)
                        // A notification is sent only when a title is given. unshareAll passes
                        // null, so it sends none.
                        if (!TextUtils.isEmpty(title)) {
                            Log.d("profile", "profile before send notification")
                            sendNotification(this, title,
                                    mAttachGuid, 5)
                        }
                        // Uses the view captured at call time, or the view from onAttachView when
                        // that capture was null. Example: recipientCount 2 formats the chosen
                        // string with N = "2".
                        if (view != null) {
                            view.showProgress()
                            // parse localized string
                            view.setPublicLink(
                                    stringFormatter.format(count!!, "N", recipientCount.toString()))
                        } else {
                            this.view!!.showProgress()
                            // parse localized string
                            this.view!!.setPublicLink(
                                    stringFormatter.format(count!!, "N", recipientCount.toString()))
                        }
                    }) { e: Throwable? ->
                        logger.error("unshareAll(): error!", e)
                        // Without a captured view, the fallback view shows only the toast and does
                        // not get showProgress.
                        if (view != null) {
                            view.showProgress()
                            view.showToastRes(R.string.stop_sharing_with_everyone_note_fail)
                        } else {
                            this.view!!.showToastRes(R.string.stop_sharing_with_everyone_note_fail)
                        }
                    }
        }
    }

    /**
     * Holds the ready-formatted text for the parent-notebook row.
     */
    class ParentNotebookInfo(internal val text: String)

    /**
     * Stores the formatted count text and the privilege shared by the merged anonymous recipients.
     */
    class AnonymousUsersGroup(val text: String, val privilege: Int)

    /**
     * Row type 0, the only type that collapseAnonymousUsers casts and inspects.
     */
    class RecipientItem2(var recipient: NoteListCursor.ShareRecipient) : PublishItem {
        override val value: Any
            get() = recipient

        /**
         * Also equal to the bare ShareRecipient it wraps, so list removal by value matches this
         * row.
         */
        override fun equals(other: Any?): Boolean {
            return if (other is NoteListCursor.ShareRecipient) {
                other == recipient
            } else super.equals(other)
        }

        override val itemType: Int
            get() = 0
    }

    /**
     * Row type 3; countRecipients and sendNotification both skip it.
     */
    class ParentNotebookItem(var parentNotebook: ParentNotebookInfo) : PublishItem {
        override val value: Any
            get() = parentNotebook

        override fun equals(other: Any?): Boolean {
            return if (other is ParentNotebookInfo) {
                other == parentNotebook
            } else super.equals(other)
        }

        override val itemType: Int
            get() = 3
    }

    /**
     * Row type 4, which stands for several anonymous recipients with the same privilege.
     */
    class AnonymousUsersItem(group: AnonymousUsersGroup) : PublishItem {
        private val group: AnonymousUsersGroup

        override val value: Any
            get() = group
        override val itemType: Int
            get() = 4

        override fun equals(other: Any?): Boolean {
            return if (other is AnonymousUsersGroup) {
                other == group
            } else super.equals(other)
        }

        init {
            this.group = group
        }
    }

    companion object {
        /**
         * Requires unshareItems to be set; callers set it before calling. Type 4 comes from
         * updatePrivilege removals and type 5 from unshareNote.
         */
        private fun sendNotification(presenter: NoteSharePresenter,
                                     title: String?,
                                     noteGuid: String?,
                                     type: Int) {
            val persons = JsonArray()
            for (recipient in presenter.unshareItems!!) {
                if (recipient is ParentNotebookItem || presenter.isCurrentUser(recipient)) {
                    continue
                }
                // Recipient rows contribute their userId. Other rows are added only when their
                // value is a ShareRecipient, so anonymous group rows add nobody.
                if (recipient is RecipientItem2) {
                    persons.add(recipient.recipient.userId.toString())
                } else if (recipient is PublishItem) {
                    (recipient.value as? NoteListCursor.ShareRecipient)?.let { persons.add(it.userId.toString()) }
                }
            }
            // The owner is the username of the presenter's account, while the last argument below
            // is the user id from the account manager's account.
            val owner = presenter.account.accountInfo.username
            val sharingService: SharingService?
            if (SharingService.instance == null) {
                synchronized(SharingService::class.java) {
                    SharingService.instance = SharingService()
                }
            }
            sharingService = SharingService.instance
            sharingService!!.sendNotification(persons, owner, type, presenter.mAttachGuid,
                    AccountUtils.accountManager().account.accountInfo.userId.toString())
            // Cleared so a later notification cannot reuse this snapshot.
            presenter.unshareItems = null
        }
    }
}
