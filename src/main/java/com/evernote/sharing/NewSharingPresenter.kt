package com.evernote.sharing

import app.image.SharePrivilege
import com.evernote.client.Account2
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import logging2.Logger2
import net.grandcentrix.thirtyinch.TiPresenter

/**
 * Base of the presenters behind the sharing screens (NoteSharePresenter for a note). It holds what is
 * shared (the note, the linked notebook of a linked note, the parent notebook), the account, and the screen
 * it draws on; the subclass loads the people with access (PublishItem rows), changes their privileges
 * (SharingPrivilege) and runs the link actions.
 */
abstract class NewSharingPresenter(
    @JvmField var logger: Logger2,
    @JvmField var mAttachGuid: String,
    @JvmField var mAttachLNBGuid: String?,
    @JvmField val account: Account2,
    @JvmField val isLinked: Boolean,
    @JvmField val isBusiness: Boolean
) : TiPresenter<SharingView>() {
    /** The notebook the note sits in; its members see the note too (the parent notebook row). */
    @JvmField
    var parentNotebookGuid: String? = null

    /** The signed-in user, whose own row is not counted and not notified. */
    @JvmField
    val userId: Int = account.userId

    /** How long a server request may take before it fails. */
    @JvmField
    protected val timeout: Long = REQUEST_TIMEOUT_MS

    /** The least time the loading state stays up, so that a quick answer does not flash it. */
    @JvmField
    protected val delay: Long = MIN_LOADING_MS

    private val viewRequests = CompositeDisposable()

    /** The screen showing this presenter now, or null while none is (requests check it on return). */
    fun currentView(): SharingView? = view

    /** The screen goes away: the requests bound to it are dropped. */
    override fun onDetachView() {
        viewRequests.clear()
    }

    /** Drops d when the screen goes away (see binding.RxTransformers). */
    fun disposeOnUnbind(d: Disposable) {
        viewRequests.add(d)
    }

    abstract fun getNoteGuid(): String?

    abstract fun getPublicLinkUrl(): String?

    abstract fun getLinkedNotebookGuid(): String?

    abstract fun getPermissionState(c: PublishItem?): PermissionState

    /** The people the items stand for (the share count shown to the user). */
    abstract fun countRecipients(items: List<PublishItem>): Int

    /** The rows of the people with access, null until loaded. */
    abstract fun getItems(): List<PublishItem>?

    abstract fun isSelectable(i: PublishItem): Boolean

    /** Whether the signed-in user may change the sharing at all. */
    abstract fun isEditable(): Boolean

    abstract fun canShareWith(i: PublishItem): Boolean

    abstract val isPublicLinkEnabled: Boolean

    abstract val isUnshareEnabled: Boolean

    abstract fun updatePrivilege(item: PublishItem, privilege: SharingPrivilege)

    abstract fun requestPrivateLink()

    abstract fun canCreatePublicLink(): Boolean

    /** Loads the permissions, the public link and the people with access, then shows them. */
    abstract fun fetchData()

    abstract fun unshareAll()

    /** Stops sharing with everyone; with a title, the people it was shared with are notified. */
    abstract fun unshareNote(title: String?)

    /** The rows that lose access when the user stops sharing with everyone (they are notified). */
    abstract fun setRecipientsToUnshare(items: List<PublishItem>)

    /**
     * The permission spinner positions (see SPINNER_ORDER) the user may pick for a row: all of them where the
     * row's privilege may be changed, none where it may not.
     */
    fun getPrivilegeOptions(item: PublishItem): List<Int> {
        return if (canEditPrivilege(item)) SPINNER_ORDER.indices.toList() else emptyList()
    }

    /** A row whose privilege the user may change (or remove): only when the sharing is editable. */
    fun canEditPrivilege(item: PublishItem): Boolean {
        return isEditable() && canShareWith(item)
    }

    /** The rows the screen shows: the loaded items, none before they are loaded. */
    protected fun visibleItems(items: List<PublishItem>?): List<PublishItem> {
        return items ?: emptyList()
    }

    /** The rows NewSharingFragment lists and unshares: the visible items. */
    fun filterRecipients(items: List<PublishItem>?): List<PublishItem> = visibleItems(items)

    /**
     * The permission spinner position of a member's privilege (see SPINNER_ORDER); privilegeFromIndex turns it
     * back. A level the spinner has no row for (none, or a notebook level) gives the remove row.
     */
    fun indexOfPrivilege(privilege: SharePrivilege?): Int {
        val sharingPrivilege = SharingPrivilege.values().firstOrNull { it != SharingPrivilege.UNSHARE && it.ordinal == privilege?.value }
        return SPINNER_ORDER.indexOf(sharingPrivilege ?: SharingPrivilege.UNSHARE)
    }

    /**
     * The spinner position of a privilege level as NewSharingFragment's spinners count it (0 view, 1 edit, 2 edit
     * and invite: the service's privilege number less one); the inverse of its 0 -> 2, 1 -> 1, 2 -> 0 selection.
     */
    fun getSpinnerPosition(level: Int): Int = indexOfPrivilege(SharePrivilege.findByValue(level + 1))

    /**
     * One row of the people with access: itemType tells what value holds (0 a recipient, 3 the parent
     * notebook, 4 a group of anonymous recipients, ...).
     */
    interface PublishItem {
        val value: Any
        val itemType: Int
    }

    /**
     * What a member may do with the note. The ordinal is the service's privilege number
     * (SharePrivilege.findByValue(ordinal)); UNSHARE (0) has none and stands for removing the member.
     */
    enum class SharingPrivilege {
        UNSHARE,
        READ_NOTE,
        MODIFY_NOTE,
        FULL_ACCESS
    }

    /** The permission state of one row; getPermissionState gives empty() where there is none to show. */
    class PermissionState private constructor() {
        companion object {
            private val EMPTY = PermissionState()

            @JvmStatic
            fun empty(): PermissionState = EMPTY
        }
    }

    companion object {
        const val REQUEST_TIMEOUT_MS = 30_000L
        const val MIN_LOADING_MS = 500L

        /**
         * The rows of a permission spinner, top down: edit and invite, edit, view, remove (the order the profile
         * pages track them in).
         */
        private val SPINNER_ORDER = listOf(
            SharingPrivilege.FULL_ACCESS, SharingPrivilege.MODIFY_NOTE,
            SharingPrivilege.READ_NOTE, SharingPrivilege.UNSHARE
        )

        /** The privilege chosen at a permission spinner position (a selection the pages store as it is). */
        @JvmStatic
        fun toSharingPrivilege(permission: Int): SharingPrivilege {
            return SPINNER_ORDER[permission]
        }

        /** The privilege at a spinner index (the inverse of indexOfPrivilege). */
        @JvmStatic
        fun privilegeFromIndex(index: Int): SharingPrivilege {
            return SPINNER_ORDER[index]
        }
    }
}
