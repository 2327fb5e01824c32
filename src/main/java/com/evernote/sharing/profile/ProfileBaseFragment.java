/*
 * Base fragment for profile sharing screens. Most view callbacks are left empty for subclasses to
 * override. onCreate reads the attachment and notebook arguments and registers a receiver for
 * single-note share changes on the host activity; onDestroy unregisters it. Rows build their
 * permission spinners through bindPermissionSpinner, which calls setupPermissionSpinner. Each user
 * choice goes to onPermissionSelected and is then tracked.
 */
package com.evernote.sharing.profile;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import app.component.ComponentResolver;
import app.ext.BroadcastKt;
import com.evernote.RequestParams2;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.client.tracker.Tracker;
import com.evernote.sharing.NewSharingPresenter;
import com.evernote.sharing.PermissionSpinnerAdapter;
import com.evernote.sharing.SharingView;
import com.evernote.sharing.profile.ProfileStartSharingFragment.ProfileRecentAdapter.RecentRowHolder;
import com.evernote.thirtyinch.TiEvernoteFragment;
import mvp.PresenterViewModel;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.helper.NotePermissionHelper;
import com.evernote.ui.helper.Permissions;
import com.evernote.util.SnackbarUtil;
import com.obnevio.R;

import java.util.HashMap;
import java.util.List;

public abstract class ProfileBaseFragment extends TiEvernoteFragment<PresenterViewModel<SharingView>, SharingView> implements SharingView, ProfileSharingView {

    protected PluralFormatter pluralsStore;
    String attachmentGuid;
    String attachmentTitle;
    String notebookGuid;
    boolean isLinked;
    boolean isBusiness;

    protected PermissionSelections selections;

    BroadcastReceiver singleNoteShareReceiver;

    @NonNull
    @Override
    public PresenterViewModel<SharingView> createPresenter() {
        return null;
    }

    @Override
    public void showLink(String link) {

    }

    @Override
    public void showEmptyState() {

    }

    @Override
    public void showRecipients(List<NewSharingPresenter.PublishItem> items) {

    }

    @Override
    public void showRecipientCard(String name, String photo, boolean showEmpty, String email) {

    }

    @Override
    public void setSharingEnabled(boolean isEnabled) {

    }

    @Override
    public void setPublicLinkEnabled(boolean isEnabled) {

    }

    @Override
    public void setLoading(boolean isLoading) {

    }

    @Override
    public void setPublicLink(String link) {

    }

    @Override
    public void showLoading() {
        // Uses the same dialog id 5477 that showProgress removes.
        betterShowDialog(5477);
    }

    @Override
    public void showProgress() {
        betterRemoveDialog(5477);
    }

    @Override
    public void hideProgress2() {

    }

    protected void setupPermissionSpinner(final int rowPosition,
                                          final int selectedPosition,
                                          @NonNull final ProfileBaseViewHolder holder,
                                          final boolean showRemove,
                                          final boolean freezeSpinner,
                                          final boolean alwaysEnabled) {
        final Spinner spinner = holder.permissionSpinner;

        spinner.setEnabled(!freezeSpinner);
        spinner.setClickable(!freezeSpinner);

        // The listener is detached first so the selections set below are not reported to
        // onPermissionSelected or tracked as user choices.
        spinner.setOnItemSelectedListener(null);
        spinner.setSelection(selectedPosition, false);

        PermissionSpinnerAdapter adapter = createPermissionAdapter(selectedPosition, alwaysEnabled, showRemove);
        adapter.setFrozen(freezeSpinner);
        adapter.setDropDownLayoutRes(R.layout.profile_sharing_spinner_dropdown_row);
        spinner.setAdapter(adapter);

        // A selected position of -1 means nothing is chosen yet, so position 1 is selected by
        // default. The tracking below labels that position Permission_Edit.
        if (selectedPosition == -1) {
            spinner.setSelection(1);
        } else {
            spinner.setSelection(selectedPosition);
        }

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                onPermissionSelected(rowPosition, position);

                String pageName;
                // The page label depends on the runtime subclass, not on the row.
                if (ProfileBaseFragment.this instanceof ProfileStartSharingFragment) {
                    pageName = "Add_Members_page";
                } else {
                    pageName = "Shared_Member_page";
                }

                // Example: picking position 2 on a ProfileStartSharingFragment logs
                // Permission_View on Add_Members_page. Any position above 2 is logged as
                // Remove_Member.
                if (position == 0) {
                    Tracker.trackEvent("SHARING_NOTE", pageName, "Permission_Edit_and_invite", null);
                } else if (position == 1) {
                    Tracker.trackEvent("SHARING_NOTE", pageName, "Permission_Edit", null);
                } else if (position == 2) {
                    Tracker.trackEvent("SHARING_NOTE", pageName, "Permission_View", null);
                } else {
                    Tracker.trackEvent("SHARING_NOTE", pageName, "Remove_Member", null);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * No-op hook that subclasses override. It receives the row position and the chosen spinner
     * position after each user selection.
     */
    protected void onPermissionSelected(int position, int permission) {

    }

    protected void bindPermissionSpinner(@NonNull final ProfileBaseViewHolder holder,
                                         final int rowPosition,
                                         final boolean isRecipientRow,
                                         final boolean showRemove,
                                         final int permission,
                                         final boolean isCurrentUser,
                                         final boolean hasSharePrivilege) {
        // On recipient rows, a permission of -1 or 3 hides the spinner. Otherwise the spinner is
        // shown and never frozen. On other rows, the spinner is frozen when the row is the current
        // user's. In every case hasSharePrivilege is passed as alwaysEnabled.
        if (isRecipientRow) {
            // recipient row
            if (permission == -1 || permission == 3) {
                // For a RecentRowHolder, hiding the spinner also shows its add icon.
                setSpinnerVisible(holder, false);
            } else {
                setSpinnerVisible(holder, true);
                setupPermissionSpinner(rowPosition, permission, holder, showRemove, false, hasSharePrivilege);
            }
        } else {
            setupPermissionSpinner(rowPosition, permission, holder, showRemove, isCurrentUser, hasSharePrivilege);
        }
    }

    @NonNull
    protected PermissionSpinnerAdapter createPermissionAdapter(final int selectedPosition,
                                                               final boolean alwaysEnabled,
                                                               final boolean showRemove) {
        // isEnabled is called once for each drop-down position. It looks up the note's permissions
        // on every call, and a failed lookup disables that position.
        return new PermissionSpinnerAdapter(getHostActivity(), alwaysEnabled, showRemove) {
            @Override
            public boolean isEnabled(int position) {
                Permissions permissions;
                try {
                    permissions = NotePermissionHelper.getNotePermissions(getAccount(), attachmentGuid);
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }

                // With alwaysEnabled, every position is enabled once the permission lookup has
                // succeeded.
                if (alwaysEnabled) {
                    return true;
                }

                // Positions 0 and 3 are never enabled here. Positions 1 and 2 are enabled only
                // when neither noShare nor noSharePublicly is set.
                return !permissions.noShare && !permissions.noSharePublicly && position != 0 && position != 3;
            }
        };
    }

    protected void setSpinnerVisible(ProfileBaseViewHolder holder, boolean visible) {
        // The add icon is shown exactly when the spinner is hidden, and hidden when the spinner is
        // shown.
        if (holder instanceof RecentRowHolder) {
            ((RecentRowHolder) holder).addIcon.setVisibility(visible ? View.GONE : View.VISIBLE);
        }
        holder.permissionSpinner.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    protected void onSelectionReset() {

    }

    @Override
    public int getDialogId() {
        return 0;
    }

    @Override
    public void showMessageRes(@StringRes int resId) {

    }

    @Override
    public void showToastRes(@StringRes int resId) {
        // The message appears as a snackbar, not as a toast.
        SnackbarUtil.showStringSnackbar(resId);
    }

    @Override
    protected String getFragmentName() {
        return null;
    }

    @Override
    public void showSuccessRes(int resId) {
    }

    @Override
    public void showShareSuccess(RequestParams2 params) {
        // When the fragment has no activity, the broadcast is skipped.
        if (mActivity != null) {
            BroadcastKt.sendAppBroadcast(mActivity, DisplayUtils.toShareResult(params));
        }
    }

    @Override
    public void finishActivity() {
        super.finishActivity();
    }

    @Override
    public void hideProgress() {
        betterRemoveAllDialogs();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The arguments are optional. Without them the guid and title fields stay null and both
        // flags stay false.
        if (getArguments() != null) {
            attachmentGuid = getArguments().getString("ExtraAttachmentGuid");
            attachmentTitle = getArguments().getString("ExtraAttachmentTitle");
            notebookGuid = getArguments().getString("EXTRA_NOTEBOOK_GUID");
            isLinked = getArguments().getBoolean("EXTRA_IS_LINKED", false);
            isBusiness = getArguments().getBoolean("EXTRA_IS_BUSINESS", false);
        }

        pluralsStore = ComponentResolver.INSTANCE.getFromFragment(this, PluralFormatterProvider.class).getFormatter();

        IntentFilter singleNoteShareFilter = new IntentFilter("com.obnevio.action.ACTION_SINGLE_NOTE_SHARE_CHANGED");
        // The null check stops a second registration while a receiver is already held. The
        // receiver is registered on the host activity and must be unregistered in onDestroy.
        if (singleNoteShareReceiver == null) {
            singleNoteShareReceiver = new FragmentRefreshReceiver(this);
            mActivity.registerReceiver(singleNoteShareReceiver, singleNoteShareFilter);
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Holds an Integer-to-Integer map; count returns the number of distinct keys, so putting the
     * same key again does not raise it.
     */
    public class PermissionSelections {

        HashMap<Integer, Integer> permissions = new HashMap<>();

        public int count() {
            return permissions.size();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver that onCreate registered on the same activity.
        mActivity.unregisterReceiver(singleNoteShareReceiver);
    }
}
