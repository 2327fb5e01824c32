/*
 * Shows the members a note is shared with and lets the user change each member's privilege.
 * onCreateView registers this fragment on RxBus, builds a ProfileSharingPresenter and calls
 * reloadSharingMembers, which shows a progress dialog and calls presenter.stopSharing. The member
 * list arrives through fetchValidSharedPrivilegeList, which builds SharedMemberItems, updates
 * isCurrentUserEditor and fills the adapter and count label. Two presenters share the work: the
 * NewSharingPresenter at index 0 of createPresenter decides and applies privilege changes, and
 * ProfileSharingPresenter identifies the current user.
 */
package com.evernote.sharing.profile;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.helper.CommonUtils;
import com.evernote.client.tracker.Tracker;
import com.evernote.messaging.MessageUtil;
import com.evernote.sharing.NewSharingPresenter;
import com.evernote.sharing.NoteSharePresenter;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.avatar.AvatarImageView;
import com.evernote.ui.cooperation.member.CooperationSpaceMemberListFragment;
import com.evernote.ui.cooperation.member.CooperationSpaceNoteMemberListFragment;
import com.evernote.ui.cooperation.member.CooperationSpaceNotebookMemberListFragment;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.helper.NotePermissionHelper;
import com.evernote.ui.helper.Permissions;
import com.evernote.ui.helper.ShareUtils;
import com.evernote.util.HandlerUtil;
import com.obnevio.R;
import com.obnevio.c2t.C2tUtils;
import com.obnevio.profile.bean.EditPrivilege;
import com.obnevio.profile.bean.FetchValidSharedPrivilegeList;
import com.obnevio.rxbus.RxBusSubscribe;
import com.obnevio.rxbus.RxBus;
import mvp.PresenterViewModel;
import com.evernote.sharing.SharingView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ProfileSharingListFragment extends ProfileBaseFragment {
    protected View rootView;
    protected TextView countView;
    protected RecyclerView sharedList;
    private ProfileSharedAdapter adapter;
    /**
     * Built in createMemberPresenter; it is separate from the presenter list returned by
     * createPresenter.
     */
    protected ProfileSharingPresenter presenter;
    /**
     * Guards only the attachment check in showProgressDialog. The dialog calls themselves run
     * outside it.
     */
    private Object lock = new Object();
    /**
     * True only when the fetched membership for the signed-in account has privilege 2;
     * updateMenuState reads it only when note permissions cannot be loaded.
     */
    private boolean isCurrentUserEditor;

    @Override
    public String getToolbarTitle() {
        return getString(R.string.profile_start_sharing_title);
    }

    @NonNull
    @Override
    public PresenterViewModel<SharingView> createPresenter() {
        NoteSharePresenter noteSharePresenter = new NoteSharePresenter(EvernoteFragment.LOG,
                new ShareUtils(mActivity, getAccount()), new DisplayUtils(mActivity), pluralsStore,
                getAccount().getSessionHelper(), getAccount(), attachmentGuid, notebookGuid, notebookGuid, isLinked, isBusiness);
        // getSharingPresenter reads presenter index 0 and casts it to NewSharingPresenter, so the note
        // share presenter must stay first.
        return new PresenterViewModel<>(noteSharePresenter, new ProfileSharingPresenterView());
    }

    @Override
    protected void onPermissionSelected(int position, int selectedPermissionIndex) {
        // The adapter is created near the end of onCreateView, so a selection made before then is
        // ignored.
        if (adapter == null) {
            return;
        }
        getSharingPresenter();
        // The spinner index becomes a privilege, which is applied to the member at this row
        // through a provider that wraps this fragment and that member.
        NewSharingPresenter.SharingPrivilege privilege = NewSharingPresenter.privilegeFromIndex(selectedPermissionIndex);
        SharedMemberItem member = adapter.getMember(position);
        ProfileSharingItemProvider provider = new ProfileSharingItemProvider(this, member);
        getSharingPresenter().updatePrivilege(provider, privilege);
    }

    protected void refreshSharedList() {
        reloadSharingMembers();
    }

    public NewSharingPresenter getSharingPresenter() {
        return (NewSharingPresenter) getPresenter().getPresenters().get(0);
    }

    protected int getSharedCount() {
        // The count includes the adapter's extra row: 3 members give 4, and an empty or null list
        // gives 2.
        return adapter.getItemCount();
    }

    /**
     * Each id is followed by a comma, so ids 11 and 12 give "11,12,"; an empty or null list gives
     * null.
     */
    protected String getSharedMemberIds() {
        List<SharedMemberItem> members = adapter.getMembers();
        if (members == null || members.size() == 0) {
            return null;
        }
        StringBuffer sharedMemberIds = new StringBuffer();
        for (SharedMemberItem member : members) {
            sharedMemberIds.append(member.getUserId());
            sharedMemberIds.append(",");
        }
        return sharedMemberIds.toString();
    }

    protected void reloadSharingMembers() {
        showProgressDialog();
        presenter.stopSharing();
    }

    /**
     * Pairs a fetched membership with the display name that the local messaging manager has for
     * that recipient.
     */
    class SharedMemberItem {
        FetchValidSharedPrivilegeList.DataBean.MembershipsBean membership;
        String displayName;

        int getUserId() {
            return membership.getRecipientUserId();
        }
    }

    protected void setupRecyclerView() {
        RecyclerView list = sharedList;
        // The two dp values are converted to pixels for the device density before the divider
        // decoration is built.
        list.addItemDecoration(new ProfileDividerItemDecoration(mActivity, 1,
                R.drawable.simple_line,
                CommonUtils.dpToPx(mActivity, 69.0F),
                CommonUtils.dpToPx(mActivity, 17.0F)));
        adapter = new ProfileSharedAdapter();
        sharedList.setAdapter(adapter);
    }

    protected void createMemberPresenter() {
        presenter = new ProfileSharingPresenter(this, getAccount(), attachmentGuid, attachmentTitle);
    }

    /**
     * With members present there is one type 1 row per member plus a final type 2 row; with no
     * members there are two type 3 rows.
     */
    public class ProfileSharedAdapter extends RecyclerView.Adapter {
        private List<SharedMemberItem> members;

        public List<SharedMemberItem> getMembers() {
            return members;
        }

        public SharedMemberItem getMember(int position) {
            return members.get(position);
        }

        @Override
        public int getItemCount() {
            return members == null || members.size() == 0 ? 2 : members.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Both placeholder positions use type 3 when there are no members.
            if (members == null || members.size() == 0) {
                return 3;
            }
            if (position == members.size()) {
                return 2;
            }
            return 1;
        }

        /**
         * The given list is kept, not copied, and sorted in place, so the caller's list is
         * reordered; its elements must be SharedMemberItems for the comparator cast.
         */
        public void setMembers(List members) {
            this.members = members;
            Collections.sort(members, new Comparator<SharedMemberItem>() {
                @Override
                public int compare(SharedMemberItem o1, SharedMemberItem o2) {
                    // The arguments are swapped so that true sorts first: if only o1 is the
                    // current user, compare(false, true) gives -1 and o1 goes first.
                    // Collections.sort is stable, so the other members keep their fetched order.
                    return Boolean.compare(presenter.isCurrentUser(o2.getUserId()), presenter.isCurrentUser(o1.getUserId()));
                }
            });
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ProfileBaseViewHolder viewHolder = (ProfileBaseViewHolder) holder;
            // With no members nothing is bound, and the type 3 rows show their layout as inflated.
            if (members != null && members.size() != 0) {
                SharedMemberItem item = null;
                if (position < members.size()) {
                    item = members.get(position);
                }
                if (position < members.size() && getItemViewType(position) == 1) {
                    boolean draggable = getSharingPresenter().canEditPrivilege(
                            new ProfileSharingItemProvider(ProfileSharingListFragment.this, members.get(position)));
                    boolean currentUser = presenter.isCurrentUser(item.getUserId());
                    boolean selfNote = presenter.isCurrentUser(getAccount().getUserId());
                    SharedMemberViewHolder memberViewHolder = (SharedMemberViewHolder) viewHolder;
                    memberViewHolder.avatar.loadAvatar(item.displayName);
                    memberViewHolder.accountName.setText(MessageUtil.formatName(item.membership.getDisplayName(), MessageUtil.NameFormat.FULL));
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) memberViewHolder.accountNameLayout.getLayoutParams();
                    // Both branches set the width and both visibilities, so a recycled holder
                    // never keeps the other branch's state; the signed-in user's row hides the
                    // spinner and shows the owner label.
                    if (currentUser) {
                        layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                        memberViewHolder.permissionSpinner.setVisibility(View.GONE);
                        memberViewHolder.accountNameOwnerType.setVisibility(View.VISIBLE);
                    } else {
                        layoutParams.width = getHostActivity().getResources().getDimensionPixelSize(R.dimen.share_member_name_layout);
                        memberViewHolder.permissionSpinner.setVisibility(View.VISIBLE);
                        memberViewHolder.accountNameOwnerType.setVisibility(View.GONE);
                    }
                    memberViewHolder.accountNameLayout.setLayoutParams(layoutParams);
                    // A null privilege is passed to indexOfPrivilege as null; otherwise the
                    // integer value is first looked up through SharePrivilege.findByValue.
                    int selectedPermissionIndex = getSharingPresenter().indexOfPrivilege(
                            item.membership.getPrivilege() == null ? null : app.image.SharePrivilege.findByValue(item.membership.getPrivilege()));
                    bindPermissionSpinner(viewHolder, position, false, draggable, selectedPermissionIndex, currentUser, selfNote);
                } else if (getItemViewType(position) == 2) {
                    SharedMemberViewHolder selectorViewHolder = (SharedMemberViewHolder) viewHolder;
                    C2tUtils.INSTANCE.bindView("shareNotePage", selectorViewHolder.c2tText, mActivity);
                    // The layout height is adjusted only when bindView has left the text visible.
                    if (selectorViewHolder.c2tText.getVisibility() == View.VISIBLE) {
                        int paddingTop = mActivity.getResources().
                                getDimensionPixelSize(R.dimen.profile_shared_list_padding_top);
                        int paddingBottom = mActivity.getResources().
                                getDimensionPixelSize(R.dimen.profile_shared_list_padding_bottom);
                        C2tUtils.INSTANCE.adjustLayoutHeight(mActivity, sharedList, selectorViewHolder.c2tContainer, selectorViewHolder.c2tText, paddingTop, paddingBottom);
                    }
                }
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // onBindViewHolder casts type 1 and type 2 holders to SharedMemberViewHolder, so the
            // holders built here for those types must be instances of it.
            if (viewType == 1) {
                View view = LayoutInflater.from(getHostActivity()).inflate(R.layout.profile_shared_row, parent, false);
                return new SharedMemberHolder(this, view, viewType);
            } else if (viewType == 2) {
                View view = LayoutInflater.from(getHostActivity()).inflate(R.layout.layout_c2t, parent, false);
                return new SharedGroupHolder(this, view, viewType);
            } else {
                View view = LayoutInflater.from(getHostActivity()).inflate(R.layout.profile_empty_row, parent, false);
                return new SharedContactHolder(this, view, viewType);
            }
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            super.onViewRecycled((ProfileBaseViewHolder) holder);
        }

        class SharedMemberViewHolder extends ProfileBaseViewHolder {
            AvatarImageView avatar;
            TextView accountName;
            TextView accountNameOwnerType;
            LinearLayout accountNameLayout;
            RelativeLayout c2tContainer;
            TextView c2tText;

            /**
             * Each view type looks up only its own views: type 1 gets the member views and the
             * inherited permissionSpinner, type 2 gets the c2t views, and other types leave every
             * field null.
             */
            public SharedMemberViewHolder(@NonNull View itemView, int viewType) {
                super(itemView);
                if (viewType == 1) {
                    this.avatar = itemView.findViewById(R.id.profile_recipient_portrait);
                    this.accountNameLayout = itemView.findViewById(R.id.profile_account_name_layout);
                    this.accountName = itemView.findViewById(R.id.profile_account_name);
                    this.accountNameOwnerType = itemView.findViewById(R.id.profile_account_name_owner_type);
                    TextView accountEmail = itemView.findViewById(R.id.profile_account_email);
                    this.permissionSpinner = itemView.findViewById(R.id.profile_permission_dropdown);
                } else if (viewType == 2) {
                    this.c2tContainer = (RelativeLayout) itemView.findViewById(R.id.c2t_container);
                    this.c2tText = (TextView) itemView.findViewById(R.id.tv_c2t_text);
                }
            }
        }
    }

    /**
     * Returns early when the fragment is detached or the activity is finishing. Otherwise it
     * removes existing dialogs and defers showing dialog 33 through HandlerUtil.post instead of
     * showing it inline.
     */
    public void showProgressDialog() {
        synchronized (lock) {
            if (!isAttachedToActivity() || mActivity.isFinishing()) {
                return;
            }
        }
        EvernoteFragment.LOG.debug("showProgressDialog(): activity is attached", null);
        betterRemoveAllDialogs();

        HandlerUtil.post(new Runnable() {
            @Override
            public void run() {
                betterShowDialog(33);
            }
        });
    }

    @Override
    public Dialog buildDialog(int id) {
        // Dialog 33 is a cancelable wait spinner and 5477 a non-cancelable update spinner; any
        // other id goes to the superclass.
        switch (id) {
            case 33: {
                ProgressDialog dialog = new ProgressDialog(mActivity);
                dialog.setMessage(mActivity.getString(R.string.please_wait));
                dialog.setIndeterminate(true);
                dialog.setCancelable(true);
                return dialog;
            }
            case 5477: {
                ProgressDialog dialog = new ProgressDialog(mActivity);
                dialog.setMessage(mActivity.getString(R.string.updating_share_settings));
                dialog.setIndeterminate(true);
                dialog.setCancelable(false);
                return dialog;
            }
            default: {
                return super.buildDialog(id);
            }
        }
    }


    @Override
    public int getDialogId() {
        return R.layout.profile_sharing_list_fragment;
    }

    @RxBusSubscribe
    @Keep
    public void fetchValidSharedPrivilegeList(FetchValidSharedPrivilegeList result) {
        // Dialogs are removed before the code is checked, so the spinner closes on failure too;
        // any code other than 200 leaves the list and count unchanged.
        betterRemoveAllDialogs();
        if (result.getCode() == 200) {
            List<FetchValidSharedPrivilegeList.DataBean.MembershipsBean> memberships = result.
                    getData().getMemberships();
            List<SharedMemberItem> membersWithLocalName = new ArrayList<>();
            for (FetchValidSharedPrivilegeList.DataBean.MembershipsBean member : memberships) {
                SharedMemberItem item = new SharedMemberItem();
                item.membership = member;
                item.displayName = getAccount().getMessagingManager().getUserDisplayName(member.getRecipientUserId());
                // Only the signed-in user's membership changes the flag, to true when its
                // privilege equals Integer 2; if that user is absent the flag keeps its earlier
                // value.
                if (getAccount().getUserId() == member.getRecipientUserId()) {
                    isCurrentUserEditor = member.getPrivilege() != null && member.getPrivilege().equals(2);
                    updateToolbar();
                }
                membersWithLocalName.add(item);
            }
            adapter.setMembers(membersWithLocalName);
            // This count is the number of fetched members, without the extra row, so 3 members put
            // "3" in place of N.
            countView.setText(pluralsStore.format(R.string.profile_shared_count, "N", String.valueOf(membersWithLocalName.size())));
        }
    }

    public void updateMenuState(Menu menu) {
        Permissions noteOrBizNotePermissions;
        // A failed permission lookup leaves the permissions null, which switches shareAvail to the
        // isCurrentUserEditor fallback.
        try {
            noteOrBizNotePermissions = NotePermissionHelper.getNotePermissions(getAccount(), attachmentGuid);
        } catch (Exception e) {
            e.printStackTrace();
            noteOrBizNotePermissions = null;
        }
        boolean withinLimit = ProfileSharingPresenter.isWithinMemberLimit(attachmentGuid, getAccount());
        // With permissions loaded, sharing needs both noShare and noSharePublicly to be false. Add
        // contact is enabled only when sharing is available and the member limit is not reached,
        // the link setting is always enabled, and every other item is hidden.
        boolean shareAvail = (noteOrBizNotePermissions == null) ? isCurrentUserEditor : (!noteOrBizNotePermissions.noShare && !noteOrBizNotePermissions.noSharePublicly);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getItemId() == R.id.profile_add_contact) {
                item.setEnabled(shareAvail && withinLimit);
            } else if (item.getItemId() == R.id.profile_config_link) {
                item.setEnabled(true);
            } else {
                item.setVisible(false);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Tracker.trackEvent("SHARING_NOTE", "Shared_Member_page", "ShowPage", null);
        rootView = inflater.inflate(R.layout.profile_sharing_list_fragment, container, false);
        setupToolbar((Toolbar) rootView.findViewById(R.id.toolbar));

        sharedList = (RecyclerView) rootView.findViewById(R.id.profile_shared_list);

        // Registration precedes the reload request so the subscriber exists when the result is
        // posted. createMemberPresenter must run before reloadSharingMembers, which calls presenter.
        RxBus.getDefault().register(this);
        createMemberPresenter();
        reloadSharingMembers();

        // selections is assigned after the reload request, and the adapter only in
        // setupRecyclerView below.
        selections = new PermissionSelections();
        countView = rootView.findViewById(R.id.profile_share_count);
        sharedList.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        setupRecyclerView();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView, so no results are delivered after
        // destruction.
        RxBus.getDefault().unregister(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.profile_add_contact) {
            // Subclasses change the tracked event and whether the add is treated as a notebook.
            // The host must be a ProfileSharingActivity, which receives the count including the
            // extra row and the comma-ended id string.
            if (this instanceof CooperationSpaceNoteMemberListFragment) {
                Tracker.trackEvent("SPACE", "Share_Note_Page", "Click_Sharing", null);
            } else {
                Tracker.trackEvent("SHARING_NOTE", "Shared_Member_page", "Click_Add_Members", null);
            }
            boolean isNotebook = this instanceof CooperationSpaceMemberListFragment;
            ((ProfileSharingActivity) mActivity).startAddMember(isNotebook, getSharedCount(), getSharedMemberIds());
            return true;
        } else if (item.getItemId() == R.id.profile_config_link) {
            Tracker.trackEvent("SHARING_NOTE", "Shared_Member_page", "Click_Setting", null);
            ((ProfileSharingActivity) mActivity).showLinkConfig(true, true, EditPrivilege.EDIT_ONLY.ordinal());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showRecipients(List<NewSharingPresenter.PublishItem> recipients) {
        // The cooperation space notebook and member list subclasses skip the refresh. Other
        // fragments reload 200 ms later through a Handler on the calling thread's Looper, so this
        // must be called on a thread that has one.
        if (!(this instanceof CooperationSpaceNotebookMemberListFragment)
                && !(this instanceof CooperationSpaceMemberListFragment)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshSharedList();
                }
            }, 200L);
        }
    }

    @Override
    protected String getFragmentName() {
        return "ProfileStartSharingFragment";
    }
}
