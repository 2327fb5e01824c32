/*
 * Shows a full-screen list of members who can be mentioned in a note comment, and hands the tapped
 * member to a caller-supplied callback before closing. Members are loaded once, when the view is
 * created, from the notebook and space arguments. After that, the view model's filtered list
 * drives the adapter and replaces its rows on each update. A click on the search field records a
 * tracking event. The invite button records one too and sends the invite event through the comment
 * view model it shares with the hosting screen.
 */
package com.obnevio.peltelio.comment.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.client.tracker.Tracker
import com.evernote.ui.avatar.AvatarImageView
import com.obnevio.R
import com.obnevio.databinding.DialogMentionListLayoutBinding
import com.obnevio.peltelio.base.PelteLioBaseFullScreenDialog
import com.obnevio.peltelio.comment.domain.entity.AttentionNoteMember
import com.obnevio.peltelio.comment.viewmodel.CommentViewModel
import com.obnevio.peltelio.comment.viewmodel.MentionListViewModel
import com.obnevio.peltelio.comment.viewmodel.NoteParamMap
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.core.parameter.parametersOf
import app.profile.ProfileInfoCache

class MentionListDialog : PelteLioBaseFullScreenDialog() {

    /**
     * Defaults to a no-op, so a pick made before setOnMemberSelected is called only closes the
     * dialog. The callback is held in this instance's field alone.
     */
    private var onMemberSelected: (AttentionNoteMember) -> Unit = { _ -> }
    /**
     * The note guid from the arguments is passed as a creation parameter and is null when the
     * arguments or the key are absent.
     */
    private val mentionViewModel: MentionListViewModel by sharedViewModel {
        parametersOf(arguments?.getString("note_guid"))
    }
    private val commentViewModel: CommentViewModel by sharedViewModel()

    fun setOnMemberSelected(cb: (AttentionNoteMember) -> Unit) {
        onMemberSelected = cb
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Giving the binding this dialog as lifecycle owner lets layout expressions bound to
        // mentionViewModel update as its data changes.
        val binding = DialogMentionListLayoutBinding.inflate(inflater).apply {
            lifecycleOwner = this@MentionListDialog
            viewModel = mentionViewModel
        }

        // Starts with no rows; rows appear once filteredMembers emits a list.
        val adapter = MentionMemberAdapter(emptyList())

        binding.memberList.layoutManager = LinearLayoutManager(requireContext())
        binding.memberList.adapter = adapter


        binding.ivBack.setOnClickListener { dismissAllowingStateLoss() }
        binding.input.setOnClickListener {
            Tracker.trackEvent(
                "peltelio_commentatt",
                "contacts_board",
                "click_search",
                NoteParamMap(commentViewModel)
            )
        }

        binding.addContractOut.setOnClickListener {
            Tracker.trackEvent(
                "peltelio_commentatt",
                "contacts_board",
                "click_invite",
                NoteParamMap(commentViewModel)
            )
            // The dialog itself stays open after the invite event is sent.
            with(commentViewModel) { sendEvent(inviteEvent, Unit) }

        }

        // Each emission replaces the whole list and redraws every row, so a filter that narrows 10
        // members down to 2 leaves exactly 2 rows.
        mentionViewModel.filteredMembers.observe(this) { adapter.setMemberList(it) }
        mentionViewModel.loadState.observe(this, LoadStateObserver(this , binding))

        // With no arguments, no load is requested and the list stays empty. A missing key is
        // passed on as null.
        arguments?.let {
            mentionViewModel.loadMentionMembers(
                it.getString("notebook_guid"),
                it.getString("space_id")
            )
        }

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    inner class MentionMemberAdapter(private var memberList: List<AttentionNoteMember>) :
        RecyclerView.Adapter<MentionMemberViewHolder>() {
        /**
         * Swaps in the given list without diffing, so every visible row is rebound.
         */
        fun setMemberList(members: List<AttentionNoteMember>) {
            memberList = members
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MentionMemberViewHolder {
            return MentionMemberViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.comment_mention_member_row, parent, false)
            )
        }

        override fun onBindViewHolder(holder: MentionMemberViewHolder, position: Int) {
            val member = memberList[position]
            holder.nameView.setText(member.name)
            holder.emailView.setText(member.email)
            // Prefer the cached profile value, fall back to the member's own avatar
            val avatarUrl =
                ProfileInfoCache.getProfile(member.userId)?.avatarUrl
                    ?: member.avatarUrl
            holder.avatarView.loadAvatar(avatarUrl)
            // Set again on every bind because holders are recycled, so each click reports the
            // member currently bound to that row.
            holder.itemView.setOnClickListener { onMemberPicked(this@MentionListDialog, member) }
        }

        override fun getItemCount(): Int {
            return memberList.size
        }
    }

    // ViewHolder
    class MentionMemberViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Row views are looked up once per holder and reused across binds.
         */
        val nameView: TextView = view.findViewById(R.id.member_name)
        val emailView: TextView = view.findViewById(R.id.member_email)
        val avatarView: AvatarImageView = view.findViewById(R.id.member_avatar)
    }

    companion object {
        /** A member row's click: the member goes to the callback, then the dialog closes. */
        @JvmStatic
        fun onMemberPicked(dialog: MentionListDialog, member: AttentionNoteMember) {
            // The callback runs before dismissal, so the caller receives the member while the
            // dialog is still showing. Allowing state loss lets the close go through even after
            // the host's state has been saved.
            dialog.onMemberSelected(member)
            dialog.dismissAllowingStateLoss()
        }

        /** What the search input's own listener does: tracks the search click. */
        @JvmStatic
        fun onSearchClick(dialog: MentionListDialog, v: View) {
            Tracker.trackEvent("peltelio_commentatt", "contacts_board", "click_search", NoteParamMap(dialog.commentViewModel))
        }

        /** What the addContractOut button's own listener does: tracks the invite and sends the invite event. */
        @JvmStatic
        fun onInviteClick(dialog: MentionListDialog, v: View) {
            Tracker.trackEvent("peltelio_commentatt", "contacts_board", "click_invite", NoteParamMap(dialog.commentViewModel))
            with(dialog.commentViewModel) { sendEvent(inviteEvent, Unit) }
        }
    }
}
