package com.evernote.ui.cooperation.member;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.client.tracker.Tracker;
import com.evernote.messaging.MessageUtil;
import com.evernote.sharing.NewSharingPresenter;
import com.evernote.sharing.profile.ProfileBaseViewHolder;
import com.evernote.sharing.profile.ProfileSharingListFragment;
import com.evernote.ui.avatar.AvatarImageView;
import com.obnevio.R;
import com.obnevio.profile.bean.FetchValidSharedPrivilegeList;
import com.obnevio.rxbus.RxBusSubscribe;

import java.util.ArrayList;
import java.util.List;

import app.image.SharePrivilege;

/**
 * Who a note of a co-space is shared with (ProfileSharingActivity for a shared space note): the note's share
 * memberships (fetched as on the note's member list), each with its note privilege. A privilege picked in a row's
 * spinner goes to the note's sharing presenter through {@link MemberSharingCallback}.
 */
public class CooperationSpaceNoteMemberListFragment extends ProfileSharingListFragment {

    private CooperationSpaceNoteMemberListAdapter memberAdapter;

    @Override
    public String getToolbarTitle() {
        return getString(R.string.cspace_note_member_page_title);
    }

    @Override
    protected void setupRecyclerView() {
        memberAdapter = new CooperationSpaceNoteMemberListAdapter(this);
        sharedList.setAdapter(memberAdapter);
    }

    @Override
    protected int getSharedCount() {
        return memberAdapter == null ? 0 : memberAdapter.items.size();
    }

    /** The members' user ids joined with a trailing comma ("12,34,"), or null without members. */
    @Override
    protected String getSharedMemberIds() {
        if (memberAdapter == null || memberAdapter.items.isEmpty()) {
            return null;
        }
        StringBuilder ids = new StringBuilder();
        for (MemberItem item : memberAdapter.items) {
            ids.append(item.getId()).append(",");
        }
        return ids.toString();
    }

    @Override
    protected void onPermissionSelected(int position, int selectedPermissionIndex) {
        if (memberAdapter == null || position < 0 || position >= memberAdapter.items.size()) {
            return;
        }
        MemberItem item = memberAdapter.items.get(position);
        Tracker.trackEvent("SPACE", "Share_Note_Page", "Change_Permission", null);
        getSharingPresenter().updatePrivilege(new MemberSharingCallback(this, item),
                NewSharingPresenter.privilegeFromIndex(selectedPermissionIndex));
    }

    /** The note's share memberships arrived (the presenter posts them on the bus): one row each. */
    @RxBusSubscribe
    @Keep
    @Override
    public void fetchValidSharedPrivilegeList(FetchValidSharedPrivilegeList result) {
        betterRemoveAllDialogs();
        if (result.getCode() != 200 || result.getData() == null || memberAdapter == null) {
            return;
        }
        List<MemberItem> items = new ArrayList<>();
        List<FetchValidSharedPrivilegeList.DataBean.MembershipsBean> memberships = result.getData().getMemberships();
        if (memberships != null) {
            for (FetchValidSharedPrivilegeList.DataBean.MembershipsBean membership : memberships) {
                items.add(new MemberItem(membership));
            }
        }
        memberAdapter.setItems(items);
        countView.setText(pluralsStore.format(R.string.profile_shared_count, "N", String.valueOf(items.size())));
    }

    /** One share membership of the note: the member and their note privilege (a SharePrivilege value). */
    public class MemberItem {
        final FetchValidSharedPrivilegeList.DataBean.MembershipsBean member;
        final int privilege;

        MemberItem(FetchValidSharedPrivilegeList.DataBean.MembershipsBean member) {
            this.member = member;
            this.privilege = member.getPrivilege() == null ? 0 : member.getPrivilege();
        }

        /** The member's user id, in decimal. */
        String getId() {
            return String.valueOf(member.getRecipientUserId());
        }
    }

    /** A row: type 1 a member (avatar, name, owner mark, privilege spinner), type 2 the empty list's row. */
    public class MemberViewHolder extends ProfileBaseViewHolder {

        public MemberViewHolder(@NonNull View itemView, int viewType) {
            super(itemView);
            if (viewType == 1) {
                avatar = (AvatarImageView) itemView.findViewById(R.id.profile_recipient_portrait);
                nameText = (TextView) itemView.findViewById(R.id.profile_account_name);
                ownerTypeText = (TextView) itemView.findViewById(R.id.profile_account_name_owner_type);
                emailText = (TextView) itemView.findViewById(R.id.profile_account_email);
                permissionSpinner = (Spinner) itemView.findViewById(R.id.profile_permission_dropdown);
            }
        }
    }

    static class CooperationSpaceNoteMemberListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        final CooperationSpaceNoteMemberListFragment fragment;
        final List<MemberItem> items = new ArrayList<>();

        CooperationSpaceNoteMemberListAdapter(CooperationSpaceNoteMemberListFragment fragment) {
            this.fragment = fragment;
        }

        /** The current user's own row goes first. */
        void setItems(List<MemberItem> newItems) {
            items.clear();
            for (MemberItem item : newItems) {
                if (fragment.presenter != null && fragment.presenter.isCurrentUser(item.member.getRecipientUserId())) {
                    items.add(0, item);
                } else {
                    items.add(item);
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // The empty list still shows its one row.
            return items.isEmpty() ? 1 : items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return items.isEmpty() ? 2 : 1;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            int layout = viewType == 1 ? R.layout.profile_shared_row : R.layout.profile_empty_row;
            View view = LayoutInflater.from(fragment.getHostActivity()).inflate(layout, parent, false);
            return new MemberListViewHolder(this, view, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (items.isEmpty() || getItemViewType(position) != 1) {
                return;
            }
            MemberViewHolder row = (MemberViewHolder) holder;
            MemberItem item = items.get(position);
            boolean currentUser = fragment.presenter != null
                    && fragment.presenter.isCurrentUser(item.member.getRecipientUserId());
            boolean editable = fragment.getSharingPresenter().canEditPrivilege(new MemberSharingCallback(fragment, item));
            row.avatar.loadAvatar(item.member.getPhotoUrl());
            row.nameText.setText(MessageUtil.formatName(item.member.getDisplayName(), MessageUtil.NameFormat.FULL));
            row.ownerTypeText.setVisibility(currentUser ? View.VISIBLE : View.GONE);
            if (row.emailText != null) {
                row.emailText.setText(item.member.getEmail());
            }
            int spinnerIndex = fragment.getSharingPresenter().indexOfPrivilege(SharePrivilege.findByValue(item.privilege));
            fragment.bindPermissionSpinner(row, position, false, editable, spinnerIndex, currentUser, !currentUser && editable);
        }
    }
}
