package com.evernote.sharing.profile

import android.content.Intent
import android.os.Bundle
import app.share.ShareChannel
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.cooperation.member.CooperationSpaceMemberListFragment
import com.evernote.ui.cooperation.member.CooperationSpaceNoteMemberListFragment
import com.evernote.ui.cooperation.member.CooperationSpaceNotebookMemberListFragment
import com.evernote.ui.cooperation.member.CooperationSpaceStartSharingFragment
import com.obnevio.R
import logging2.Logger2
import share.ShareManager

/**
 * The profile sharing screen of a note (MessageComposerIntent) or of a co-space and its notebooks (the co-space
 * pages, EXTRA_PAGE_TYPE). EXTRA_IS_SHARED picks the first page: the member list of what is shared already, or the
 * add-members page. The pages push the add-members page (startAddMember) and the link settings (showLinkConfig) on
 * top of themselves; back returns to the page below. The intent's extras are every page's arguments.
 */
class ProfileSharingActivity : EvernoteFragmentActivity() {

    /** What the screen shares; a note when the intent names no page type. */
    enum class PageType {
        COOPERATION_SPACE_TYPE,
        COOPERATION_SPACE_NOTEBOOK_TYPE
    }

    private val pageType: PageType?
        get() = intent.getSerializableExtra(EXTRA_PAGE_TYPE) as PageType?

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The page on top is the one the base class talks to (toolbar, keys, results).
        supportFragmentManager.addOnBackStackChangedListener {
            mMainFragment = supportFragmentManager.findFragmentById(R.id.fragment_container) as EvernoteFragment?
        }
    }

    override fun createFragment(): EvernoteFragment {
        val isShared = intent.getBooleanExtra("EXTRA_IS_SHARED", false)
        val isSpaceNote = intent.getBooleanExtra("EXTRA_IS_SPACE_NOTE", false)
        return if (pageType == null) {
            // A note of a co-space is shared by inviting into its space.
            if (isShared) (if (isSpaceNote) CooperationSpaceNoteMemberListFragment() else ProfileSharingListFragment())
            else if (isSpaceNote) CooperationSpaceStartSharingFragment()
            else ProfileStartSharingFragment()
        } else {
            if (!isShared) CooperationSpaceStartSharingFragment()
            else if (pageType == PageType.COOPERATION_SPACE_NOTEBOOK_TYPE) CooperationSpaceNotebookMemberListFragment()
            else CooperationSpaceMemberListFragment()
        }
    }

    override fun isPinLockable(): Boolean {
        return true
    }

    /**
     * Opens the add-members page over the member list. [sharedCount] members share it already; [existingUserIds]
     * (comma-separated, may be null) are left out of the contacts it offers.
     */
    fun startAddMember(isNotebook: Boolean, sharedCount: Int, existingUserIds: String?) {
        val page = if (isNotebook) CooperationSpaceStartSharingFragment() else ProfileStartSharingFragment()
        val args = pageArguments()
        args.putInt(EXTRA_SHARED_COUNT, sharedCount)
        args.putString("EXTRA_EXISTING_USER_ID", existingUserIds)
        showPage(page, args, true)
    }

    /**
     * Opens the link settings (EditPrivilegeFragment) with [editPrivilege] (an EditPrivilege ordinal) checked,
     * read-only unless [canModifyEdit]. [keepCurrentPage]: the page below (and what was picked on it) stays for
     * back; otherwise the settings take its place.
     */
    fun showLinkConfig(keepCurrentPage: Boolean, canModifyEdit: Boolean, editPrivilege: Int) {
        val args = pageArguments()
        args.putBoolean("IS_CAN_MODIFY_EDIT", canModifyEdit)
        args.putInt("EDIT_PRIVILEGE_FLAG", editPrivilege)
        showPage(EditPrivilegeFragment(), args, keepCurrentPage)
    }

    /**
     * A link share of the add-members page went out (the share app's callback): the page is done, as after a
     * share to the picked members.
     */
    fun onShareCompleted(channel: ShareChannel) {
        logger.debug("onShareCompleted: $channel")
        onBackPressed()
    }

    override fun onBackPressed() {
        val page = mMainFragment
        if (page != null && page.handleBackPressed()) {
            return
        }
        if (page is EditPrivilegeFragment) {
            // The add-members page ignores link permission results while its settings are open.
            sendBroadcast(Intent(ACTION_CLOSE_SETTING).setPackage(packageName))
        }
        super.onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The share apps (Weibo) answer a link share through this screen.
        ShareManager.getInstance().handleActivityResult(data)
    }

    private fun pageArguments(): Bundle {
        return intent.extras?.clone() as Bundle? ?: Bundle()
    }

    private fun showPage(page: EvernoteFragment, args: Bundle, addToBackStack: Boolean) {
        page.arguments = args
        val transaction = supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, page, EVERNOTE_MAIN_FRAGMENT)
        if (addToBackStack) {
            transaction.addToBackStack(null)
        }
        transaction.commitAllowingStateLoss()
        mMainFragment = page
    }

    companion object {
        const val EXTRA_PAGE_TYPE = "EXTRA_PAGE_TYPE"
        const val EXTRA_SHARED_COUNT = "EXTRA_SHARED_COUNT"
        const val ACTION_CLOSE_SETTING = "close_setting_action"

        private val logger = Logger2.forClass(ProfileSharingActivity::class.java)
    }
}
