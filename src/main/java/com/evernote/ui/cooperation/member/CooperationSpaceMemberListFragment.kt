/*
 * Lists the members of one cooperation space and lets the user change a member's role, remove a
 * member, add members, or stop or quit sharing. The space id from the fragment arguments is used
 * by every request. createMemberPresenter stores whether the space can be managed in canManage,
 * which then controls the menu, the dialogs and spinner editing. reloadSharingMembers shows a
 * progress dialog and asks the presenter for members. onMembersLoaded clears dialogs, hands the
 * list to the inner adapter and updates the count. Role changes and removals go through the shared
 * VelvitraRequest, deletion through VelviTraManager, and successful changes reload the list.
 */
package com.evernote.ui.cooperation.member

import android.app.Dialog
import android.app.ProgressDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.annotation.NonNull
import androidx.recyclerview.widget.RecyclerView
import com.evernote.sharing.PermissionSpinnerAdapter as CooperationPermissionAdapter
import app.velvitra.VelviTraMemberPresenter
import app.velvitra.VelviTraMemberView
import app.errors.ErrorListener
import app.errors.RetryHandler
import app.model.notes.VelviTraMember
import com.evernote.client.tracker.Tracker
import com.evernote.sharing.NewSharingPresenter.PublishItem
import com.evernote.sharing.PermissionSpinnerAdapter
import com.evernote.sharing.profile.ProfileBaseViewHolder
import com.evernote.sharing.profile.ProfileSharingActivity
import com.evernote.sharing.profile.ProfileSharingListFragment
import com.evernote.ui.avatar.AvatarImageView
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.evernote.util.DisplayUtil
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.velvitra.request.VelviTraManager
import com.obnevio.velvitra.request.VelvitraRequest
import com.obnevio.retrofit.error.ApiErrors.ApiError as ApiException
import java.util.Collections

/**
 * The fields are filled by onCreateView (spaceId), createMemberPresenter (memberPresenter) and
 * setupRecyclerView (adapter). Later methods read them through !! or lateinit access, so they
 * throw if they run before those hooks.
 */
open class CooperationSpaceMemberListFragment : ProfileSharingListFragment(), VelviTraMemberView {
    private lateinit var memberPresenter: VelviTraMemberPresenter
    private var adapter: CooperationSpaceMemberListAdapter? = null
    private var spaceId: String? = null
    /**
     * Stays false until checkSpaceShared reports otherwise. Until then the menu hides add-member
     * and offers the quit option instead of stop-sharing.
     */
    private var canManage: Boolean = false

    override fun getToolbarTitle(): String {
        return getString(R.string.cspace_member_page_title)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // arguments!! throws when the fragment has no arguments. A missing key leaves spaceId
        // null, and the later spaceId!! calls then throw.
        spaceId = arguments!!.getString("EXTRA_SPACE_ID")
        Tracker.trackEvent("SPACE", "Space_Member_Page", "ShowPage", null)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    @NonNull
    override fun createPermissionAdapter(
        options: Int,
        enabled: Boolean,
        isSharedByMe: Boolean
    ): PermissionSpinnerAdapter {
        // Returns an anonymous subclass of the same PermissionSpinnerAdapter, reached through the
        // import alias, that redraws the drop-down rows.
        return object : CooperationPermissionAdapter(hostActivity, enabled) {

            override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
                var view = convertView
                // A recycled convertView is reused; a new row is inflated only when there is none.
                if (view == null) {
                    val inflater = DisplayUtil.getLayoutInflater(this@CooperationSpaceMemberListFragment.context)
                    val layoutRes =
                        if (dropDownLayout == 0) R.layout.new_sharing_permissions_dropdown_row else dropDownLayout
                    view = inflater.inflate(layoutRes, parent, false)
                }

                val label = view!!.findViewById<TextView>(R.id.permissions_text)
                label.text = labels[position]

                val description = view.findViewById<TextView>(R.id.permissions_description)
                // Only positions 0 to 2 show a description; position 3 hides it. Rows whose layout
                // has no description view skip both branches.
                if (description != null && position < 3) {
                    description.visibility = View.VISIBLE
                    description.text = descriptions[position]
                } else if (description != null) {
                    description.visibility = View.GONE
                }

                label.isEnabled = enabled
                description?.isEnabled = enabled

                val icon = view.findViewById<ImageView>(R.id.permissions_icon)
                icon.setImageResource(icons[position])
                // When disabled, the icon is drawn at alpha 30 out of 255, roughly 12% opacity, so
                // it looks greyed out.
                if (!enabled) {
                    icon.setAlpha(30)
                } else {
                    icon.setAlpha(255)
                }
                // Each of the four positions gets its row view's enabled state from the matching
                // privilegeStates flag.
                when (position) {
                    0 -> view.setEnabled(privilegeStates.fullAccessEnabled)
                    1 -> view.setEnabled(privilegeStates.modifyOnlyEnabled)
                    2 -> view.setEnabled(privilegeStates.readOnlyEnabled)
                    3 -> view.setEnabled(privilegeStates.newNoteOnlyEnabled)
                }
                return view
            }

            /**
             * Selectability uses the single enabled flag for every position; the privilegeStates
             * flags only change the row view's enabled state.
             */
            override fun isEnabled(position: Int): Boolean {
                return enabled
            }
        }
    }

    /**
     * position indexes the adapter's items. currPrivilege is the spinner value, mapped back to a
     * role number through roleToPermission.
     */
    override fun onPermissionSelected(position: Int, currPrivilege: Int) {
        val privilege = VelviTraMemberPresenter.roleToPermission(currPrivilege)
        val member = adapter!!.items!![position]

        // If the member's current role already maps to the chosen spinner value, nothing is sent,
        // so no request, toast or tracking event happens.
        if (VelviTraMemberPresenter.permissionToRole(member.role) == currPrivilege) {
            return
        }

        // userId must be a decimal integer string; anything else throws NumberFormatException
        // before any request is made.
        val userId = Integer.parseInt(member.userId)
        // The handler's cancel() works as the success path here (success toast, tracking, reload)
        // and onError as the failure path.
        val callback = object : RetryHandler {
            public override fun cancel() {
                if (privilege == 8) {
                    ToastUtils.show(R.string.cspace_remove_member_success)
                } else {
                    ToastUtils.show(R.string.cspace_update_role_success)
                }
                // The event label comes from the privilege: 8 gives Remove_Member_success, 3 gives
                // Permission_Content_Manager, and any other value gives
                // Permission_Member_View_Only.
                Tracker.trackEvent(
                    "SPACE",
                    "Space_Member_Page",
                    if (privilege == 8) "Remove_Member_success" else if (privilege == 3) "Permission_Content_Manager" else "Permission_Member_View_Only",
                    null
                )
                // Reloading refetches the members, so the list and the count show the change.
                reloadSharingMembers()
            }

            public override fun onError(error: ApiException) {
                if (privilege == 8) {
                    ToastUtils.show(R.string.cspace_remove_member_fail)
                } else {
                    ToastUtils.show(R.string.cspace_update_role_fail)
                }
            }
        }
        // Role 8 removes the member from the space; any other role is applied as an update.
        if (privilege == 8) {
            // Creates the shared VelvitraRequest on first use.
            if (VelvitraRequest.instance == null) {
                synchronized(VelvitraRequest::class.java) {
                    VelvitraRequest.instance = VelvitraRequest()
                }
            }
            VelvitraRequest.instance!!.removeMember(spaceId!!, userId, callback)
        } else {
            if (VelvitraRequest.instance == null) {
                synchronized(VelvitraRequest::class.java) {
                    VelvitraRequest.instance = VelvitraRequest()
                }
            }
            VelvitraRequest.instance!!.updateMemberRole(spaceId!!, userId, privilege, callback)
        }
    }

    /**
     * Returns 0 before setupRecyclerView has run. After that it returns itemCount, which is 1 for
     * an empty list because of the placeholder row.
     */
    override fun getSharedCount(): Int {
        val memberAdapter = adapter
        return if (memberAdapter == null) 0 else memberAdapter.itemCount
    }

    override fun reloadSharingMembers() {
        // The progress dialog is removed again in onMembersLoaded.
        showProgressDialog()
        memberPresenter.loadMembers(spaceId!!)
    }


    /**
     * The adapter is also kept in a field so that other methods can read its items and count.
     */
    override fun setupRecyclerView() {
        val memberAdapter = CooperationSpaceMemberListAdapter()
        adapter = memberAdapter
        sharedList.adapter = memberAdapter
    }

    override fun createMemberPresenter() {
        memberPresenter = VelviTraMemberPresenter(this)
        // canManage is taken from the first result, cast to Boolean. onError leaves it unchanged,
        // so it stays false if the check fails.
        memberPresenter.checkSpaceShared(spaceId!!, object : ErrorListener {
            override fun dispatch(vararg results: Any?) {
                canManage = results[0] as Boolean
            }

            override fun onError(error: ApiException?) {
            }

        })
    }

    /**
     * Maps dialog ids to dialogs: 33 is an indeterminate progress dialog, 5926 confirms quitting
     * the space, 5927 confirms stopping sharing. Any other id gets null.
     */
    override fun buildDialog(id: Int): Dialog? {
        return when (id) {
            33 -> {
                val dialog = ProgressDialog(mActivity)
                dialog.setMessage(mActivity.getString(R.string.please_wait))
                dialog.isIndeterminate = true
                // The progress dialog can be cancelled with back. onMembersLoaded removes it again
                // through betterRemoveAllDialogs.
                dialog.setCancelable(true)
                dialog
            }
            5926 -> ENAlertDialogBuilder(hostActivity)
                .setTitle(R.string.cspace_confirm_quit_sharing)
                .setMessage(R.string.cspace_confirm_quit_sharing_desc)
                .setPositiveButton(
                    getString(R.string.ok)
                ) { _, _ ->
                    memberPresenter.updateRole(spaceId!!, account.accountInfo.userId(), object : RetryHandler {
                        override fun cancel() {
                            ToastUtils.show(R.string.cspace_quit_share_space_ok)
                            Tracker.trackEvent("SPACE", "Space_Member_Page", "Exit_Sharing_success", null)
                            // The result code is set before finish() so that the calling activity
                            // receives it.
                            mActivity.setResult(931)
                            mActivity.finish()
                        }

                        override fun onError(error: ApiException) {
                            ToastUtils.show(R.string.cspace_quit_share_space_fail)
                        }
                    })
                }
                .setNegativeButton(getString(R.string.cancel), null)
                .setCancelable(true)
                .create()
            5927 -> ENAlertDialogBuilder(hostActivity)
                .setTitle(R.string.cspace_confirm_stop_sharing)
                .setMessage(R.string.cspace_confirm_stop_sharing_desc)
                .setPositiveButton(
                    getString(R.string.cspace_confirm_stop_sharing_confirm)
                ) { _, _ ->
                    val callback = object : RetryHandler {
                        public override fun cancel() {
                            mActivity.onBackPressed()
                            ToastUtils.show(R.string.cspace_stop_share_space_succss)
                            Tracker.trackEvent("SPACE", "Space_Member_Page", "Stop_Sharing_success", null)
                            mActivity.runOnUiThread {
                                mActivity.onBackPressed()
                            }
                        }

                        public override fun onError(error: ApiException) {
                            ToastUtils.show(R.string.cspace_stop_share_space_fail)
                        }
                    }
                    // Creates the shared VelviTraManager on first use, the same way
                    // VelvitraRequest is created above.
                    if (VelviTraManager.instance == null) {
                        synchronized(VelviTraManager::class.java) {
                            VelviTraManager.instance = VelviTraManager()
                        }
                    }
                    // The single space id is wrapped in a one-element array for the batch delete
                    // call.
                    VelviTraManager.instance!!.deleteSpaces(arrayOf(spaceId!!), callback)
                }
                .setNegativeButton(getString(R.string.cancel), null)
                .setCancelable(true)
                .create()

            else -> null
        }
    }

    override fun updateMenuState(menu: Menu) {
        super.updateMenuState(menu)
        // Walks every menu item. Add-contact is shown only when canManage is true. Stop-share is
        // always shown, titled "stop" for managers and "quit" otherwise. Every other item is
        // hidden.
        for (i in 0 until menu.size()) {
            val item = menu.getItem(i)
            if (item.itemId == R.id.profile_add_contact) {
                item.isVisible = canManage
            } else if (item.itemId == R.id.velvitra_stop_share_space) {
                item.isVisible = true
                item.setTitle(if (canManage) R.string.cspace_stop_share_space else R.string.cspace_quit_share_space)
            } else {
                item.isVisible = false
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.velvitra_stop_share_space) {
            // Managers get the stop-sharing dialog (5927) and everyone else the quit dialog
            // (5926). In both cases the item returns false.
            if (canManage) {
                Tracker.trackEvent(
                    "SPACE", "Space_Member_Page", "Click_Stop_Sharing",
                    null
                )
                betterShowDialog(5927)
            } else {
                Tracker.trackEvent(
                    "SPACE", "Space_Member_Page", "Click_Exit_Sharing",
                    null
                )
                betterShowDialog(5926)
            }
            return false
        } else if (item.itemId == R.id.profile_add_contact) {
            Tracker.trackEvent(
                "SPACE", "Space_Member_Page", "Click_Add_Members",
                null
            )
            // The cast requires the host activity to be a ProfileSharingActivity; any other host
            // throws ClassCastException.
            val activity = mActivity as ProfileSharingActivity
            var mMemberNumbers = 0
            val memberAdapter = adapter
            if (memberAdapter != null) {
                mMemberNumbers = memberAdapter.itemCount
            }
            var userIds: String? = null
            val items = adapter!!.items
            // Builds a comma list with a trailing comma: userIds "12" and "34" give "12,34,". With
            // no members, userIds stays null.
            if (items != null && items.size != 0) {
                val buffer = StringBuffer()
                for (dto in items) {
                    buffer.append(dto.userId).append(",")
                }
                userIds = buffer.toString()
            }
            // The member count is taken from itemCount, so an empty list passes 1 because of the
            // placeholder row.
            activity.startAddMember(true, mMemberNumbers, userIds)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun showRecipients(items: MutableList<PublishItem>?) {
        // Unlike reloadSharingMembers, this reload shows no progress dialog.
        memberPresenter.loadMembers(spaceId!!)
        Tracker.trackEvent(
            "SPACE",
            "Share_Note_Page",
            "Remove_Member_Success",
            null
        )
    }

    override fun onMembersLoaded(members: List<VelviTraMember>) {
        // Closes the progress dialog opened by reloadSharingMembers.
        betterRemoveAllDialogs()
        adapter!!.setItems(memberPresenter.toUiList(members))
        // The count uses the size of the raw members list and replaces the "N" placeholder in the
        // plural string with it.
        countView.text =
            (pluralsStore.format(R.string.cspace_space_member_count, "N", members!!.size.toString()))
    }

    /**
     * An inner class so that it can read canManage, account, hostActivity and the outer
     * bindPermissionSpinner.
     */
    open inner class CooperationSpaceMemberListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Renames the property's JVM setter to putItems so it does not clash with the
         * setItems(List) function below, which has the same JVM signature.
         */
        @set:JvmName("putItems")
        var items: List<VelviTraMember>? = null

        /**
         * Sorts the given list in place, so the caller's list is reordered too. Collections.sort
         * is stable, so non-owners keep their order: [role 2, role 1, role 3] becomes [role 1,
         * role 2, role 3]. Every role must be non-null, or role!! throws.
         */
        fun setItems(items: List<VelviTraMember>?) {
            this.items = items
            // Role 1 (owner) is moved to the top.
            Collections.sort(items
            ) { lhs, rhs ->
                (if (lhs.role!! == 1) 0 else 1) - (if (rhs.role!! == 1) 0 else 1)
            }
            notifyDataSetChanged()
        }

        /**
         * A null or empty list still reports one row, the placeholder.
         */
        override fun getItemCount(): Int {
            return if (items != null && items!!.size != 0) {
                items!!.size
            } else {
                1
            }
        }

        /**
         * The type depends on the whole list, not the position: 1 for member rows, 2 for the
         * single placeholder row.
         */
        override fun getItemViewType(position: Int): Int {
            return if (items != null && items!!.size != 0) {
                1
            } else {
                2
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val shared = holder as MemberViewHolder
            // The placeholder holder never had its views looked up, so binding must stop before it
            // touches them.
            if (items == null || items!!.size == 0) {
                return
            }
            val member = items!![position]
            if (getItemViewType(position) == 1) {
                val isManager = canManage
                // The account id is turned into a string so it can be compared with the members'
                // string userIds.
                val mine = "" + account.userId
                var editMe = false
                // editMe is true only if the current user's own entry has role 1 or 2. It stays
                // false when the user is not in the list. The whole list is scanned on every bind.
                for (item in items!!) {
                    if (item.userId != mine) {
                        continue
                    }
                    editMe = item.role!! == 1 || item.role!! == 2
                    break
                }
                shared.avatar.loadAvatar(member.avatarUrl)
                // The owner badge is shown only for role 1 and is hidden for a null role.
                if (member.role == null) {
                    shared.ownerTypeText.visibility = View.GONE
                } else {
                    shared.ownerTypeText.visibility = if (member.role!! == 1) View.VISIBLE else View.GONE
                }
                val currPrivilege =
                    VelviTraMemberPresenter.permissionToRole(member.role)
                // Passes whether this member has role 1 and whether the current user may edit. The
                // role!! here needs a non-null role.
                bindPermissionSpinner(
                    shared,
                    position,
                    false,
                    isManager,
                    currPrivilege,
                    member.role!! == 1,
                    editMe
                )
                shared.nameText.text = member.userName
            }
        }

        @NonNull
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // View type 1 inflates a member row; any other type inflates the empty-list row.
            return if (viewType == 1) {
                val v = LayoutInflater.from(hostActivity).inflate(R.layout.profile_shared_row, parent, false)
                MemberViewHolder(v, viewType)
            } else {
                val v = LayoutInflater.from(hostActivity).inflate(R.layout.profile_empty_row, parent, false)
                MemberViewHolder(v, viewType)
            }
        }

        override fun onViewRecycled(viewHolder: RecyclerView.ViewHolder) {
            super.onViewRecycled(viewHolder)
        }
    }

    /**
     * Views are looked up only for type 1. Placeholder holders leave the base fields unset and
     * rely on onBindViewHolder returning early for them.
     */
    open inner class MemberViewHolder(view: View, viewType: Int) : ProfileBaseViewHolder(view) {
        init {
            if (viewType == 1) {
                avatar = view.findViewById<AvatarImageView>(R.id.profile_recipient_portrait)
                nameText = view.findViewById<TextView>(R.id.profile_account_name)
                ownerTypeText = view.findViewById<TextView>(R.id.profile_account_name_owner_type)
                emailText = view.findViewById<TextView>(R.id.profile_account_email)
                permissionSpinner = view.findViewById<Spinner>(R.id.profile_permission_dropdown)
            }
        }
    }
}
