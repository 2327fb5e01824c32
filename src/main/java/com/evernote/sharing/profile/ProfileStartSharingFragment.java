/*
 * Builds the screen for sharing an attachment with other people. People can be added by typing
 * them into a recipient field or by picking recently contacted users from a paged list, and a link
 * can be sent through several channels. Results from the sharing presenter come back as RxBus
 * events, which are handled by the @RxBusSubscribe methods; those methods update the list, the
 * toolbar and the progress dialogs. Recent-list permission choices are stored in
 * selections.permissions, keyed by row position. getRecipients merges those choices with the typed
 * recipients before submitShare sends them. onCreateView must run first, since it creates the
 * views, presenter, adapter and subscriptions that every other method relies on.
 */
package com.evernote.sharing.profile;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obnevio.rxbus.RxBus;
import com.evernote.client.tracker.Tracker;
import com.evernote.messaging.ThreadSummary;
import com.evernote.messaging.recipient.RecipientItem;
import com.evernote.messaging.ui.NewShareRecipientField;
import com.evernote.messaging.ui.RecipientField;
import com.evernote.sharing.NewSharingPresenter;
import com.evernote.sharing.NoteSharePresenter;
import com.evernote.sharing.SharingView;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.cooperation.member.CooperationSpaceStartSharingFragment;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.helper.ShareUtils;
import com.evernote.ui.widget.BackspaceEditText;
import com.evernote.ui.widget.EditPrivilegePopupWindow;
import com.evernote.util.CollectionUtil;
import com.evernote.util.HandlerUtil;
import com.evernote.util.ToastUtils;
import com.obnevio.R;
import com.obnevio.profile.bean.FetchContactedUserList;
import com.obnevio.profile.bean.FetchSharedEditPrivilege;
import com.obnevio.profile.bean.FetchSharedPublicLinkPrivilege;
import com.obnevio.profile.bean.GetPublicLink;
import com.obnevio.profile.bean.SaveSharedPrivilege;
import com.obnevio.rxbus.RxBusSubscribe;
import app.config2.ConfigManager;
import app.image.ContactType;
import app.helper.CommonUtils;
import mvp.PresenterViewModel;
import app.share.ShareChannel;

import java.util.ArrayList;
import java.util.List;

public class ProfileStartSharingFragment extends ProfileBaseFragment implements RecipientField.RecipientChangeListener {

    /**
     * Picks a one-line or two-line hint for the account input. It measures the one-line hint text
     * at 16dp against the field's current width; for example, a 600px field and a 450px hint keep
     * the one-line hint. A width of 0, as before layout, always selects the two-line hint.
     */
    public static void adjustAccountHint(ProfileStartSharingFragment fragment, BackspaceEditText mAutoCompleteTextView) {
        int editViewWidth = mAutoCompleteTextView.getWidth();
        Paint paint = new Paint();

        String inputAccountHint = fragment.getString(R.string.profile_input_account);
        paint.setTextSize(DisplayUtils.dpToPx(16));
        float accountHintWidth = paint.measureText(inputAccountHint);
        EvernoteFragment.LOG.debug("####### strWidth = " + accountHintWidth + ",,,viewWidth = " + editViewWidth, null);
        if (editViewWidth > accountHintWidth) {
            mAutoCompleteTextView.setHint(R.string.profile_input_account);
        } else {
            mAutoCompleteTextView.setHint(R.string.profile_input_account_two_line);
        }
    }

    /**
     * Offset for the next page request sent from the list footer. onContactedUserListReturned
     * advances it by the number of contacts each response returns, before existing members are
     * dropped.
     */
    int recentOffset;
    /**
     * Channel chosen by the last share-button tap; onGetShareLinkPermissionBack passes it to
     * shareToChannel when the link permission arrives.
     */
    ShareChannel pendingShareChannel;
    protected NewShareRecipientField recipientField;
    protected TextView shareLinkSettingText;
    protected View rootView;
    /**
     * Privilege and permission from the last successful link-permission response, turned into
     * strings for shareToChannel.
     */
    private int sharedPrivilege = 0;
    private int sharedPermission = 0;
    private View shareLinkSettingView;
    /**
     * Set by launchSharingActivity and cleared only by closeSettingReceiver; while true,
     * link-permission events are ignored so the link settings screen does not start another share.
     */
    private boolean isLoopGuard = false;
    private RecyclerView recentRecyclerView;
    private ProfileRecentAdapter recentAdapter;
    /**
     * Total count reported by the server; the footer row stops asking for more pages once the
     * loaded contacts reach this size.
     */
    private int totalContactCount;
    protected TextView otherText;
    /**
     * Whether the last page showed that more contacts exist; in recent mode it adds one footer row
     * to the adapter.
     */
    private boolean hasMoreContacts;
    /**
     * True while the full recent-contacts list replaces the main page; it changes back-press
     * handling, the adapter's row count and the tracking page name.
     */
    private boolean showingRecent;
    protected ProfileSharingPresenter sharingPresenter;
    /**
     * Guards the attached/finishing check in showProgressDialog.
     */
    private Object dialogLock = new Object();
    private ImageView editPrivilegeIcon;
    /**
     * Permission applied to every recipient typed into the field. It starts as the MODIFY_NOTE
     * ordinal and is replaced by onChangeEditPrivilege events.
     */
    private int editPrivilegeType = getDefaultPermission();
    /**
     * Receives the "close_setting_action" broadcast, registered in onCreateView, which lets
     * link-permission events through again.
     */
    private BroadcastReceiver closeSettingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            isLoopGuard = false;
        }
    };

    @NonNull
    @Override
    public PresenterViewModel<SharingView> createPresenter() {
        // Wraps a NoteSharePresenter built from the account and attachment state with this
        // fragment's sharing view, so the base class can drive it.
        NoteSharePresenter presenter = new NoteSharePresenter(LOGGER, new ShareUtils(mActivity, getAccount()),
                new DisplayUtils(mActivity), pluralsStore, getAccount().getSessionHelper(),
                getAccount(), attachmentGuid, notebookGuid, notebookGuid, isLinked, isBusiness);
        return new PresenterViewModel<SharingView>(presenter, new ProfileSharingPresenterView());
    }

    @Override
    public void onThreadSelected(ThreadSummary thread) {

    }

    @Override
    public void onRecipientRemoved(RecipientItem recipient) {
        // Removing a recipient can empty the list, which changes whether the share item is
        // enabled.
        updateToolbar();
    }

    @Override
    public void onRecipientsAdded(List<RecipientItem> recipients) {
        // Recipients can arrive after the fragment is detached; the toolbar is only refreshed
        // while a context exists.
        if (getContext() == null) {
            return;
        }
        updateToolbar();
    }


    @Override
    protected void onPermissionSelected(int position, int permission) {
        // The choice is stored first and then dropped again for the invite permission. The
        // position then sends nothing, and the adapter is refreshed so the row redraws without a
        // selection.
        selections.permissions.put(position, permission);
        if (isInvitePermission(permission)) {
            selections.permissions.remove(position);
            if (recentAdapter != null) {
                recentAdapter.notifyDataSetChanged();
            }
        }
        updateToolbar();
    }

    protected void bindRecentRow(int position, @NonNull ProfileBaseViewHolder contactRowHolder) {
        // Sets up the shared permission spinner for a recent-contact row at this position.
        setupPermissionSpinner(position, 1, contactRowHolder, true, false, true);

    }

    @Override
    public void onFocusChanged(boolean hasFocus) {
        // Only gaining focus is tracked, under the space category for the cooperation-space
        // subclass and the note-sharing category otherwise.
        if (hasFocus) {
            if (this instanceof CooperationSpaceStartSharingFragment) {
                Tracker.trackEvent("SPACE",
                        "Add_Members_page", "Click_Inputbox",  null);
            } else {
                Tracker.trackEvent("SHARING_NOTE",
                        "Add_Members_page", "Click_Inputbox",  null);
            }
        }
    }


    protected void updateShareMenuItem(MenuItem item) {
        final List<ProfileStartSharingFragment.SharingRecipient> recipients = getRecipients();
        // The share item is enabled only when there is at least one recipient, counting both
        // recent-list selections and typed recipients.
        item.setEnabled(!CollectionUtil.isCollectionEmpty(recipients));
    }


    /**
     * 326 is the send progress dialog and 332 is the link progress dialog. They must match the ids
     * passed to showProgressDialog. With 3 recipients, "3" replaces "N" in the message. Other
     * ids, or no host activity, give null.
     */
    @Override
    public Dialog buildDialog(int id) {
        if (getHostActivity() == null) {
            return null;
        }
        final ProgressDialog dialog = new ProgressDialog(getHostActivity());
        switch (id) {
            case 326:
                // The count is read when the dialog is built, so it reflects the recipients at
                // submit time.
                int count = getRecipients().size();
                dialog.setMessage(pluralsStore.format(R.string.profile_share_to, "N", Integer.toString(count)));
                dialog.setIndeterminate(true);
                dialog.setCancelable(true);
                return dialog;
            case 332:
                dialog.setMessage(getHostActivity().getString(R.string.cspace_get_link_process));
                dialog.setIndeterminate(true);
                dialog.setCancelable(true);
                return dialog;
            default:
                return null;
        }
    }

    protected int getDefaultPermission() {
       return NewSharingPresenter.SharingPrivilege.MODIFY_NOTE.ordinal();
    }

    @Override
    public boolean handleBackPressed() {
        // In recent mode, back returns to the main page and consumes the event instead of leaving
        // the screen.
        if (showingRecent) {
            setRecentMode(false);
            return true;
        } else {
            return super.handleBackPressed();
        }
    }

    @Override
    public String getToolbarTitle() {
        return getString(R.string.profile_start_sharing_title);
    }

    protected int toPermissionOrdinal(int permission) {
        // Converts a stored permission value into a SharingPrivilege ordinal;
        // buildSharingRecipients uses it for recent-list selections.
        return NewSharingPresenter.toSharingPrivilege(permission).ordinal();
    }

    public void showProgress2() {

    }


    @Override
    public void hideProgress2() {
        // Swaps the link-setting click handler for the variant built with true; initViews installs
        // the false variant.
        shareLinkSettingView.setOnClickListener(null);
        shareLinkSettingView.setOnClickListener(new ShareSettingClickListener(this, true));
    }

    protected void initViews() {
        // Fresh selections are created for every view setup, so permission choices from an earlier
        // view do not carry over.
        selections = new ProfileBaseFragment.PermissionSelections();
        rootView.findViewById(R.id.profile_wechat).setOnClickListener(this);
        rootView.findViewById(R.id.profile_qq).setOnClickListener(this);
        rootView.findViewById(R.id.profile_weibo).setOnClickListener(this);
        rootView.findViewById(R.id.profile_contact).setOnClickListener(this);
        rootView.findViewById(R.id.profile_email).setOnClickListener(this);
        rootView.findViewById(R.id.profile_link).setOnClickListener(this);
        editPrivilegeIcon = rootView.findViewById(R.id.ivShowEditPrivilege);
        ImageView editPrivilegeDrownIcon = rootView.findViewById(R.id.ivShowEditPrivilegeDrown);
        // The cooperation-space subclass hides both privilege icons and never attaches the popup
        // listener, so its recipients keep the default permission.
        if (this instanceof CooperationSpaceStartSharingFragment) {
            editPrivilegeIcon.setVisibility(View.GONE);
            editPrivilegeDrownIcon.setVisibility(View.GONE);
        } else {
            editPrivilegeIcon.setVisibility(View.VISIBLE);
            editPrivilegeDrownIcon.setVisibility(View.VISIBLE);
            editPrivilegeIcon.setOnClickListener(this);
        }
        recipientField = rootView.findViewById(R.id.profile_recipient_input);
        AutoCompleteTextView mAutoCompleteTextView = (BackspaceEditText) recipientField.findViewById(R.id.bubble_field_edit_text);
        // The hint width depends on the laid-out view width, so measure after layout
        mAutoCompleteTextView.post(() -> adjustAccountHint(this, (BackspaceEditText) mAutoCompleteTextView));
        recipientField.setActivityInterface(this);
        shareLinkSettingView = rootView.findViewById(R.id.profile_share_link_setting);
        // Replaces any earlier listener with the variant built with false; hideProgress2 later
        // installs the true variant.
        shareLinkSettingView.setOnClickListener(null);
        shareLinkSettingView.setOnClickListener(new ShareSettingClickListener(this, false));
        rootView.findViewById(R.id.profile_contact_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "see all recent" tap is tracked by page type, and the note-sharing flow also
                // logs the recent page being shown.
                if (ProfileStartSharingFragment.this instanceof CooperationSpaceStartSharingFragment) {
                    Tracker.trackEvent("SPACE",
                            "Add_Members_page", "Click_Recent_All",  null);
                } else {
                    Tracker.trackEvent("SHARING_NOTE",
                            "Add_Members_page", "Click_Recent_All",  null);
                    Tracker.trackEvent("SHARING_NOTE",
                            "Recent_All_page", "ShowPage",  null);

                }

                setRecentMode(true);
            }
        });
        // recentRecyclerView must already be found by onCreateView before initViews runs, or these
        // calls fail.
        recentRecyclerView.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        recentRecyclerView.addItemDecoration(new ProfileDividerItemDecoration(mActivity, DividerItemDecoration.VERTICAL, R.drawable.simple_line, CommonUtils.dpToPx(mActivity, 60.0F), CommonUtils.dpToPx(mActivity, 14.0F)));
        // Focus is moved to the layout below the list, so the input field does not take focus when
        // the page opens.
        recipientField.clearFocus();
        rootView.findViewById(R.id.layout_below_list).requestFocus();
    }

    @Override
    public void onPrepareToolbarMenu(Menu menu) {
        // Every toolbar item except share is hidden, and the share item is enabled or disabled
        // according to the recipients.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getItemId() == R.id.share) {
                updateShareMenuItem(item);
            } else {
                item.setVisible(false);
            }
        }
    }

    protected void trackShareChannelClick(ShareChannel channel) {
        // Maps each channel to its tracking label. The contact button uses SMS and is logged as a
        // phone click; any other channel is not tracked.
        if (channel == ShareChannel.WECHAT) {
            Tracker.trackEvent("SHARING_NOTE",
                    "Add_Members_page", "Click_Wechat",  null);
        } else if (channel == ShareChannel.QQ) {
            Tracker.trackEvent("SHARING_NOTE",
                    "Add_Members_page", "Click_QQ",  null);
        } else if (channel == ShareChannel.WEIBO) {
            Tracker.trackEvent("SHARING_NOTE",
                    "Add_Members_page", "Click_Weibo",  null);
        } else if (channel == ShareChannel.CopyLink) {
            Tracker.trackEvent("SHARING_NOTE",
                    "Add_Members_page", "Click_URL",  null);
        } else if (channel == ShareChannel.Email) {
            Tracker.trackEvent("SHARING_NOTE",
                    "Add_Members_page", "Click_Email",  null);
        } else if (channel == ShareChannel.SMS) {
            Tracker.trackEvent("SHARING_NOTE",
                    "Add_Members_page", "Click_Phone",  null);
        }

    }

    /**
     * Shows the link progress dialog (332) and asks the presenter to cancel sharing. The channel
     * is saved so the link-permission handler can complete the share with it.
     */
    public void requestShareLink(ShareChannel shareChannel) {
        LOGGER.debug("######## share.....getShareLinkPermission", null);
        showProgressDialog(332);
        sharingPresenter.cancelSharing();
        pendingShareChannel = shareChannel;
    }

    protected void launchSharingActivity(boolean savePendingRecipients) {
        // Sets the loop guard before opening link settings, so permission events sent while that
        // screen is open are ignored until the close broadcast arrives.
        isLoopGuard = true;
        ProfileSharingActivity sharingActivity = (ProfileSharingActivity) getHostActivity();
        sharingActivity.showLinkConfig(savePendingRecipients,
                false, editPrivilegeType);
    }

    protected void trackPageShown() {
        Tracker.trackEvent("SHARING_NOTE",
                "Add_Members_page", "ShowPage",  null);
    }

    @Override
    public int getDialogId() {
        return R.layout.profile_sharing_fragment;
    }


    public void onUserVisibleChanged(boolean isVisible) {

    }

    /**
     * Does nothing when detached or when the activity is finishing. Otherwise it removes all
     * current dialogs first, so only one progress dialog is shown, and it posts the show call to
     * the handler rather than showing the dialog right away.
     */
    public void showProgressDialog(final int progressId) {
        synchronized (dialogLock) {
            if (!isAttachedToActivity() || mActivity.isFinishing()) {
                return;
            }
        }

        LOGGER.debug("showProgressDialog(): activity is attached", null);
        betterRemoveAllDialogs();

        HandlerUtil.post(new Runnable() {
            @Override
            public void run() {
                betterShowDialog(progressId);
            }
        });
    }

    protected void submitShare() {
        // The presenter call is issued before the send dialog (326) appears;
        // onSaveSharingRecipientsReturned dismisses that dialog on every result code.
        sharingPresenter.shareToRecipients(getAccount(), attachmentGuid, attachmentTitle, getRecipients());
        showProgressDialog(326);
    }

    protected List<ProfileStartSharingFragment.SharingRecipient> getRecipients() {
        // Recent-list selections come first, using ordinals from toPermissionOrdinal. Each typed
        // recipient follows with the current editPrivilegeType.
        List<ProfileStartSharingFragment.SharingRecipient> recipients = ProfileRecentAdapter.buildSharingRecipients(recentAdapter);
        if (recipientField != null) {
            for (RecipientItem ri : recipientField.getRecipients()) {
                ProfileStartSharingFragment.SharingRecipient r = new ProfileStartSharingFragment.SharingRecipient(ri, editPrivilegeType);
                recipients.add(r);
            }
        }
        return recipients;
    }

    /**
     * Switches between the main page and the full recent list by changing the title and hiding the
     * layouts above and below the list. The adapter is notified because getItemCount depends on
     * showingRecent.
     */
    private void setRecentMode(boolean enableRecentMode) {
        if (enableRecentMode) {
            toolbar.setTitle(R.string.profile_recent);
        } else {
            toolbar.setTitle(R.string.profile_start_sharing_title);
        }
        showingRecent = enableRecentMode;
        rootView.findViewById(R.id.layout_above_list).setVisibility(enableRecentMode ? View.GONE : View.VISIBLE);
        rootView.findViewById(R.id.layout_below_list).setVisibility(enableRecentMode ? View.GONE : View.VISIBLE);
        recentAdapter.notifyDataSetChanged();
    }

    /**
     * Only values matching 0 and 1 get their own icon. Every other value shows the
     * invitation icon.
     */
    @RxBusSubscribe
    @Keep
    public void onChangeEditPrivilege(FetchSharedEditPrivilege event) {
        editPrivilegeType = event.getPrivilege();

        if (editPrivilegeType == 0) {
            editPrivilegeIcon.setImageResource(R.drawable.ic_profile_edit_read_only);
        } else if (editPrivilegeType == 1) {
            editPrivilegeIcon.setImageResource(R.drawable.ic_profile_edit_editable);
        } else {
            editPrivilegeIcon.setImageResource(R.drawable.ic_profile_edit_invitation);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivShowEditPrivilege: {
                LinearLayout topLayout = recipientField.findViewById(R.id.top_layout);
                // The popup opens with the current privilege, anchored under the recipient field's
                // top layout and shifted 30 pixels up.
                new EditPrivilegePopupWindow(getHostActivity(), editPrivilegeType).showAsDropDown(topLayout, 0, -30);
                break;
            }
            // Each share button requests a link for its channel and then records the click.
            case R.id.profile_wechat: {
                requestShareLink(ShareChannel.WECHAT);
                trackShareChannelClick(ShareChannel.WECHAT);
                break;
            }
            case R.id.profile_qq: {
                requestShareLink(ShareChannel.QQ);
                trackShareChannelClick(ShareChannel.QQ);
                break;
            }
            case R.id.profile_weibo: {
                requestShareLink(ShareChannel.WEIBO);
                trackShareChannelClick(ShareChannel.WEIBO);
                break;
            }
            case R.id.profile_link: {
                requestShareLink(ShareChannel.CopyLink);
                trackShareChannelClick(ShareChannel.CopyLink);
                break;
            }
            case R.id.profile_email: {
                requestShareLink(ShareChannel.Email);
                trackShareChannelClick(ShareChannel.Email);
                break;
            }
            case R.id.profile_contact: {
                requestShareLink(ShareChannel.SMS);
                trackShareChannelClick(ShareChannel.SMS);
                break;
            }
        }
    }

    @RxBusSubscribe
    @Keep
    public void onContactedUserListReturned(FetchContactedUserList event) {
        // Comma-separated ids of users who already have access; their rows are left out of the
        // list.
        String existingIds = getArguments().getString("EXTRA_EXISTING_USER_ID");
        // Paging state is updated before existing members are filtered. With a total of 45, an
        // offset of 20 and 20 users returned, hasMoreContacts becomes true (45 > 40) and the
        // offset becomes 40.
        if (event.getData() != null && event.getData().getContactedUsers() != null) {
            totalContactCount = event.getData().getTotalCount();
            hasMoreContacts = totalContactCount > recentOffset + event.getData().getContactedUsers().size();
            recentOffset = recentOffset + event.getData().getContactedUsers().size();
        }

        if (existingIds != null && !TextUtils.isEmpty(existingIds)
                && event.getData() != null && event.getData().getContactedUsers() != null) {
            ArrayList<String> list = new ArrayList<>();
            // The ids are compared as exact strings, so spaces around commas stop a match.
            String[] arr = existingIds.split(",");
            for (String ids : arr) {
                list.add(ids);
            }
            ArrayList<FetchContactedUserList.DataBean.ContactUserListBean> beans = new ArrayList<>();
            for (FetchContactedUserList.DataBean.ContactUserListBean bean : event.getData().getContactedUsers()) {
                if (!list.contains(bean.getUserId())) {
                    beans.add(bean);
                }
            }

            event.getData().setContactedUsers(beans);
        }

        // Only a 200 response with at least one remaining user adds rows. Otherwise, if the
        // adapter shows no rows, the divider, title and list are hidden.
        if (event.getCode() == 200 && event.getData() != null && event.getData().getContactedUsers() != null
                && event.getData().getContactedUsers().size() != 0) {
            recentAdapter.addContacts(event);
            recentAdapter.notifyDataSetChanged();
        } else {
            if (recentAdapter.getItemCount() == 0) {
                rootView.findViewById(R.id.line_above_recent_list).setVisibility(View.GONE);
                rootView.findViewById(R.id.profile_recent_title).setVisibility(View.GONE);
                rootView.findViewById(R.id.profile_recent_contact).setVisibility(View.GONE);
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        trackPageShown();
        // The order matters: the views and presenter are set up before subscriptions, and the
        // adapter exists before the first page request for 20 contacts at offset 0 and before
        // initViews.
        rootView = inflater.inflate(R.layout.profile_sharing_fragment, container, false);
        setupToolbar(rootView.findViewById(R.id.toolbar));
        recentRecyclerView = rootView.findViewById(R.id.profile_recent_contact);
        otherText = rootView.findViewById(R.id.profile_other_text);
        shareLinkSettingText = rootView.findViewById(R.id.profile_share_link_setting_text);
        sharingPresenter = new ProfileSharingPresenter(this, getAccount(), attachmentGuid, attachmentTitle);
        RxBus.getDefault().register(this);
        requireActivity().registerReceiver(closeSettingReceiver, new IntentFilter("close_setting_action"));
        recentAdapter = new ProfileRecentAdapter();
        recentRecyclerView.setAdapter(recentAdapter);
        // The first page of recent contacts is requested with offset 0 and page size 20.
        sharingPresenter.updateShareSetting("0", "20");
        ProfileRecentAdapter.clearContacts(recentAdapter);
        initViews();
        // Forces a configuration refresh each time the view is created.
        ConfigManager.getInstance().forceRefresh();

        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter and presenter are cleared before RxBus is unregistered, so an event
        // delivered in between would find them null.
        recentAdapter = null;
        sharingPresenter = null;
        RxBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registerReceiver call in onCreateView, so the receiver lives only as long
        // as the view.
        requireActivity().unregisterReceiver(closeSettingReceiver);
    }

    @RxBusSubscribe
    @Keep
    public void onGetPublicLinkReturned(GetPublicLink event) {
        LOGGER.debug("######## ProfileStartSharingFragment onGetPublicLinkReturned", null);
        // A 200 response passes the link and title to the presenter. Codes 4002, 4013 and all
        // others each show their own failure toast. The dialogs are removed on every path.
        if (event.getCode() == 200) {
            sharingPresenter.shareLink(event, attachmentTitle);
        } else if (event.getCode() == 4002) {
            ToastUtils.show(R.string.profile_get_link_failed_old_version);
            betterRemoveAllDialogs();
        } else if (event.getCode() == 4013) {
            ToastUtils.show(R.string.profile_link_create_blocked);
            betterRemoveAllDialogs();
        } else {
            ToastUtils.show(R.string.profile_get_link_failed);
            betterRemoveAllDialogs();
        }
        betterRemoveAllDialogs();
    }

    @RxBusSubscribe
    @Keep
    public void onGetShareLinkPermissionBack(FetchSharedPublicLinkPrivilege msg) {
        LOGGER.debug("######## ProfileStartSharingFragment onGetShareLinkPermissionBack ===" + " " + lifecycleState, null);
        // Events that arrive while link settings are open are dropped before the response code is
        // checked.
        if (isLoopGuard) {
            LOGGER.debug("######## ProfileStartSharingFragment ignore this event,because it lead loop call! ", null);
            return;
        }
        // Only a 200 response continues to the saved channel with the returned privilege and
        // permission as strings. Any other code is logged and the progress dialog is closed.
        if (msg.getCode() == 200) {
            sharedPrivilege = msg.getData().getPrivilege();
            sharedPermission = msg.getData().getPermission();
            sharingPresenter.shareToChannel(pendingShareChannel, String.valueOf(sharedPrivilege), String.valueOf(sharedPermission));
        } else {
            LOGGER.debug("######## ProfileStartSharingFragment " + "" + msg.getCode(), null);
            betterRemoveAllDialogs();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.share) {
            submitShare();
        }
        // Returns false even after handling share, so the event is not marked consumed.
        return false;
    }

    @RxBusSubscribe
    @Keep
    public void onSaveSharingRecipientsReturned(SaveSharedPrivilege saveSharedPrivilege) {
        // On success the dialog is closed, the send is tracked under the page currently shown, and
        // the screen is left through the host's back press. Codes 4011 and 4013 and any other
        // failure only show a toast and close the dialog.
        if (saveSharedPrivilege.getCode() == 200) {
            ProfileBaseFragment f = this;
            f.betterRemoveAllDialogs();
            Tracker.trackEvent("SHARING_NOTE", showingRecent ? "Recent_All_page" : "Add_Members_page",
                    "Send_Success",  null);
            ToastUtils.show(R.string.profile_share_success);
            getHostActivity().onBackPressed();
        } else if (saveSharedPrivilege.getCode() == 4011) {
            ToastUtils.show(R.string.profile_share_failed_exceed);
            betterRemoveAllDialogs();
        } else if (saveSharedPrivilege.getCode() == 4013) {
            ToastUtils.show(R.string.profile_link_create_blocked);
            betterRemoveAllDialogs();
        } else {
            ToastUtils.show(R.string.profile_share_failed);
            betterRemoveAllDialogs();
        }
    }

    protected boolean isInvitePermission(int permission) {
        // Permission value 3 counts as the invite permission; onPermissionSelected keeps no
        // selection for it.
        return permission == 3;
    }

    @Override
    protected String getFragmentName() {
        return "ProfileStartSharingFragment";
    }

    /**
     * Pairs a recipient with the permission value to send. The empty constructor lets
     * buildSharingRecipients fill in the fields afterwards.
     */
    public class SharingRecipient {
        public RecipientItem recipient;
        public int permission;

        public SharingRecipient() {

        }

        public SharingRecipient(RecipientItem recipientItem, int permission) {
            recipient = recipientItem;
            this.permission = permission;
        }
    }

    /**
     * Backs the recent-contacts list. Row positions index straight into contacts, and
     * selections.permissions uses the same positions, so the list must stay in step with those
     * keys.
     */
    public class ProfileRecentAdapter extends RecyclerView.Adapter {

        private ArrayList<FetchContactedUserList.DataBean.ContactUserListBean> contacts = new ArrayList<>();
        // The row listeners (RecentContactAddListener) reach the page through the adapter.
        final ProfileStartSharingFragment fragment = ProfileStartSharingFragment.this;

        /**
         * Row type 1 binds the contact row views and type 2 binds the footer text. Type 3, the
         * empty row, binds no views.
         */
        class RecentRowHolder extends ProfileBaseViewHolder {
            ImageView addIcon;
            TextView footer;

            public RecentRowHolder(@NonNull View itemView, int viewType) {
                super(itemView);
                if (viewType == 1) {
                    nameText = itemView.findViewById(R.id.profile_account_name);
                    emailText = itemView.findViewById(R.id.profile_account_email);
                    permissionSpinner = itemView.findViewById(R.id.profile_permission_dropdown);
                    addIcon = itemView.findViewById(R.id.profile_add_icon);
                    avatar = itemView.findViewById(R.id.profile_recent_photo);
                } else if (viewType == 2) {
                    footer = itemView.findViewById(R.id.profile_recent_footer);
                }
            }

        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            // Each view type gets its own row layout; any type other than 1 or 2 gets the empty
            // row.
            if (viewType == 1) {
                View view = LayoutInflater.from(getHostActivity())
                        .inflate(R.layout.profile_recent_contact_row, parent, false);
                holder = new RecentRowHolder(view, viewType);
            } else if (viewType == 2) {
                View view = LayoutInflater.from(getHostActivity())
                        .inflate(R.layout.profile_recent_footer, parent, false);
                holder = new RecentRowHolder(view, viewType);
            } else {
                View view = LayoutInflater.from(getHostActivity())
                        .inflate(R.layout.profile_empty_row, parent, false);
                holder = new RecentRowHolder(view, viewType);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ProfileBaseViewHolder existingHolder = (ProfileBaseViewHolder) holder;
            if (getItemViewType(position) == 1) {
                // The contact text is set once here and then replaced further down by the version
                // with placeholder addresses hidden.
                if (TextUtils.isEmpty(contacts.get(position).getEmail())) {
                    ((RecentRowHolder) existingHolder).emailText.setText(contacts.get(position).getPhone());
                } else {
                    ((RecentRowHolder) existingHolder).emailText.setText(contacts.get(position).getEmail());
                }

                ((RecentRowHolder) existingHolder).nameText.setText(contacts.get(position).getNickName());
                String email = contacts.get(position).getEmail();
                if (TextUtils.isEmpty(email)) {
                    email = contacts.get(position).getPhone();
                }
                // Placeholder addresses generated for phone accounts are not shown
                if (email != null && !TextUtils.isEmpty(email) && email.contains("@cellphone.notes.example")) {
                    email = "";
                }
                ((RecentRowHolder) existingHolder).emailText.setText(email);
                ((RecentRowHolder) existingHolder).avatar.loadAvatar(contacts.get(position).getIconUrl());
                // Rows with no stored choice are bound with -1.
                Integer permission = selections.permissions.get(position);
                if (permission == null) {
                    permission = -1;
                }
                bindPermissionSpinner(existingHolder, position, true, true, permission, false, true);

                ((RecentRowHolder) existingHolder).addIcon.setOnClickListener(new RecentContactAddListener(this, existingHolder, position));
            } else if (getItemViewType(position) == 2) {
                // Binding the footer asks for the next page at recentOffset, unless the loaded
                // contacts already match the reported total.
                if (contacts.size() != totalContactCount) {
                    ((RecentRowHolder) existingHolder).footer.setText("请稍等");
                    sharingPresenter.updateShareSetting(String.valueOf(recentOffset), "20");
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            // An empty list reports type 3, positions inside the list report contact rows, and the
            // one position past the end reports the footer.
            if (contacts == null || contacts.size() == 0) {
                return 3;
            } else if (position <= contacts.size() - 1) {
                return 1;
            } else {
                return 2;
            }
        }

        protected void addContacts(FetchContactedUserList event) {
            // Appends to the existing rows, so positions already selected keep their meaning.
            contacts.addAll(event.getData().getContactedUsers());
        }

        @Override
        public int getItemCount() {
            // Recent mode shows every contact, plus a footer when more pages exist. The main page
            // shows at most 4 rows, so 7 contacts give 4 rows there and 8 in recent mode while
            // more exist.
            if (showingRecent) {
                boolean showLoadMoreLoading = hasMoreContacts;
                if (showLoadMoreLoading) {
                    return contacts.size() + 1;
                } else {
                    return contacts.size();
                }
            } else {
                if (contacts.size() <= 4) {
                    return contacts.size();
                } else {
                    return 4;
                }

            }
        }

        static void clearContacts(ProfileRecentAdapter adapter) {
            // Replaces the list instead of clearing it in place.
            adapter.contacts = new ArrayList<>();
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            super.onViewRecycled((ProfileBaseViewHolder) holder);
        }

        private ProfileStartSharingFragment outerFragment() {
            return ProfileStartSharingFragment.this;
        }

        static List buildSharingRecipients(ProfileRecentAdapter adapter) {
            List<ProfileStartSharingFragment.SharingRecipient> recipients = new ArrayList<>();
            // Builds one recipient for each selected position. A position without a loaded contact
            // makes contacts.get throw.
            for (int position : adapter.outerFragment().selections.permissions.keySet()) {
                ProfileStartSharingFragment.SharingRecipient r = adapter.outerFragment().new SharingRecipient();
                RecipientItem recipient = new RecipientItem();
                String userId = adapter.contacts.get(position).getUserId();
                String email = adapter.contacts.get(position).getEmail();
                String phone = adapter.contacts.get(position).getPhone();
                // A null or "0" user id leaves mUserId unset; any other id must be numeric, or
                // parseInt throws.
                if (userId != null && !userId.equals("0")) {
                    recipient.mUserId = Integer.parseInt(userId);
                }
                // The contact type starts as EVERNOTE. A non-empty email switches it to EMAIL, and
                // a non-empty phone then overrides it, so a contact with both is sent as SMS using
                // the phone number.
                recipient.mContactType = ContactType.EVERNOTE;
                if (!TextUtils.isEmpty(email)) {
                    recipient.mContactId = email;
                    recipient.mContactType = ContactType.EMAIL;
                }
                if (!TextUtils.isEmpty(phone)) {
                    recipient.mContactId = phone;
                    recipient.mContactType = ContactType.SMS;
                }
                r.recipient = recipient;
                ProfileStartSharingFragment fragment = adapter.outerFragment();
                r.permission = fragment.toPermissionOrdinal(fragment.selections.permissions.get(position));
                recipients.add(r);
            }
            return recipients;


        }


    }

}
