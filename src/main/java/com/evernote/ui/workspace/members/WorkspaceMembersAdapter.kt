/*
 * Shows workspace members as read-only rows in a RecyclerView. The fragment first hands a list to
 * setViewers and only then attaches the adapter. Each later list goes to updateViewers, which
 * swaps the backing list and lets DiffUtil notify only the rows that changed. Each holder's bind
 * fills in the avatar, name, email, a disabled permission spinner, and a divider that is hidden on
 * the first row.
 */
package com.evernote.ui.workspace.members

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.evernote.client.Account2
import com.evernote.sharing.PermissionSpinnerAdapter
import com.evernote.ui.avatar.AvatarImageView
import com.evernote.ui.avatar.AvatarEntry as Viewer
import com.obnevio.R
import privilege.PrivilegeLevel

class WorkspaceMembersAdapter(private val account: Account2, private var viewers: List<Viewer>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The cast holds because onCreateViewHolder only ever makes MembersViewHolder. The position is
     * passed so that bind can hide the divider on row 0.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as MembersViewHolder).bind(account, viewers[position], position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.sharing_access_row, parent, false)

        return MembersViewHolder(view)
    }

    override fun getItemCount(): Int {
        return viewers.size
    }

    fun updateViewers(newViewers: List<Viewer>) {
        // The new list is stored before the updates are dispatched, so RecyclerView already sees
        // the new size when it calls getItemCount during them.
        val oldViewers = viewers
        viewers = newViewers
        // Rows match by userId. They count as unchanged only when every field that bind reads is
        // equal and the row is first in both lists or in neither. Move detection is on, so
        // reordered members animate as moves.
        val diffResult = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize() = oldViewers.size

            override fun getNewListSize() = newViewers.size

            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                val oldAvatar = oldViewers[oldItemPosition]
                val newAvatar = newViewers[newItemPosition]

                return oldAvatar.userId == newAvatar.userId
            }

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                val oldAvatar = oldViewers[oldItemPosition]
                val newAvatar = newViewers[newItemPosition]

                return oldAvatar.userId == newAvatar.userId &&
                        (oldItemPosition == 0) == (newItemPosition == 0) &&
                        oldAvatar.userAvatar == newAvatar.userAvatar &&
                        oldAvatar.privilegeLevel == newAvatar.privilegeLevel &&
                        oldAvatar.userName == newAvatar.userName &&
                        oldAvatar.userEmail == newAvatar.userEmail
            }
        }, true)

        diffResult.dispatchUpdatesTo(this)
    }

    /**
     * Replaces the list without notifying observers. The fragment calls it only while the adapter
     * is not yet attached, so RecyclerView reads the whole list fresh when the adapter is set.
     */
    fun setViewers(newViewers: List<Viewer>) {
        this.viewers = newViewers
    }

    class MembersViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val avatarView: AvatarImageView = itemView.findViewById(R.id.avatar)
        private val nameView: TextView = itemView.findViewById(R.id.name)
        private val emailView: TextView = itemView.findViewById(R.id.email)
        private val permissionsSpinner: Spinner = itemView.findViewById(R.id.permissions_spinner)
        private val permissionsPendingView: TextView = itemView.findViewById(R.id.permissions_pending)
        private val horizontalRule: View = itemView.findViewById(R.id.horizontal_rule)

        /**
         * One spinner adapter is made per holder and reused across every bind.
         */
        init {
            val permissionsSpinnerAdapter = PermissionSpinnerAdapter(itemView.context, true)
            permissionsSpinnerAdapter.attachSpinner(permissionsSpinner)
            permissionsSpinner.adapter = permissionsSpinnerAdapter
        }

        fun bind(account: Account2, viewer: Viewer, position: Int) {
            val context = itemView.context
            avatarView.loadAvatar(viewer.userAvatar)

            // The current account's own row uses the member_self string and other rows use
            // member_other; both are formatted with the name.
            if (viewer.userId == account.userId()) {
                nameView.text = context.getString(R.string.member_self, viewer.userName)
            } else {
                nameView.text = context.getString(R.string.member_other, viewer.userName)
            }

            // The name text is still set when the name is null, but the view is then hidden. The
            // email is handled the same way.
            nameView.visibility = if (viewer.userName != null) View.VISIBLE else View.GONE
            emailView.text = viewer.userEmail
            emailView.visibility = if (viewer.userEmail != null) View.VISIBLE else View.GONE

            // The spinner shows only for levels from READ to EDIT_AND_MANAGE, and any level
            // outside that range hides it. Its index is the level minus one, so a level of 3
            // selects entry 2.
            if (viewer.privilegeLevel >= PrivilegeLevel.READ.value && viewer.privilegeLevel <= PrivilegeLevel.EDIT_AND_MANAGE.value) {
                permissionsSpinner.visibility = View.VISIBLE
                permissionsSpinner.setSelection(viewer.privilegeLevel - 1)
            } else {
                permissionsSpinner.visibility = View.GONE
            }

            // Disabled on every bind, so permissions are shown here but cannot be changed.
            permissionsSpinner.isEnabled = false
            permissionsPendingView.visibility = View.GONE

            // INVISIBLE keeps the rule's space in the layout. Because this depends on position 0,
            // areContentsTheSame also compares first-row status, so a member moving into or out of
            // the top row gets rebound.
            horizontalRule.visibility = if (position == 0) View.INVISIBLE else View.VISIBLE
        }
    }
}

// The members come as AvatarEntry rows (WorkspaceMembersState.results); read under the names this adapter uses.
private val Viewer.userAvatar: String? get() = photoUrl
private val Viewer.privilegeLevel: Int get() = privilege
private val Viewer.userName: String? get() = name
private val Viewer.userEmail: String? get() = email
