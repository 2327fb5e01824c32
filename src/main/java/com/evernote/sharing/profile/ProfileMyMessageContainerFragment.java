/*
 * Message screen with two tabs in a ViewPager: a notification list and a work-chat thread list.
 * The toolbar menu is reduced to three items. On each resume, a banner asking the user to turn on
 * notifications is shown when notifications are off and the user has not dismissed it. Dismissing
 * the banner stores a preference that keeps it hidden, while the open button sends the user to the
 * system notification settings.
 */
package com.evernote.sharing.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.push.AppNotifyHelper;
import com.evernote.client.tracker.Tracker;
import com.evernote.messaging.MessageThreadListFragment;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernotePreferenceActivity;
import com.google.android.material.tabs.TabLayout;
import com.obnevio.R;
import com.obnevio.profile.db.ProfileDbMaintenance;
import com.obnevio.utils.WithoutAccountPrefs;

public class ProfileMyMessageContainerFragment extends EvernoteFragment {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private View rootView;

    private ConstraintLayout notifyLayout;
    private Button notifyOpenButton;
    private ImageView notifyCloseButton;

    @Override
    public String getToolbarTitle() {
        return getString(R.string.profile_my_message);
    }

    @Override
    public void onPrepareToolbarMenu(@NonNull Menu menu) {
        // Only clear-unread, sync and settings stay visible; every other item in the menu resource
        // is hidden.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);

            if (item.getItemId() == R.id.profile_clear_unread
                    || item.getItemId() == R.id.profile_message_sync
                    || item.getItemId() == R.id.profile_message_setting) {
                item.setVisible(true);
            } else {
                item.setVisible(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // After the user returns from the settings screen, onResume checks the banner state again.
        if (v.getId() == R.id.notify_open) {
            AppNotifyHelper.openNotificationSettings(getHostActivity());
            Tracker.trackEvent("push_notification", "notification_option_click", "message_noticebar", null);

        } else if (v.getId() == R.id.notify_close) {
            Tracker.trackEvent("push_notification", "notification_close_click", "message_noticebar", null);

            // Storing false here makes the onResume check keep the banner hidden from now on; when
            // the key is unset it reads as true.
            WithoutAccountPrefs.putBoolean(getHostActivity(), AppNotifyHelper.KEY_MSG_REMINDER_ALERT, false);
            notifyLayout.setVisibility(View.GONE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The view is inflated with no parent and not attached; the fragment framework attaches
        // the returned root.
        rootView = inflater.inflate(R.layout.profile_my_message_activity, null, false);

        final Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        setupToolbar(toolbar);

        tabLayout = rootView.findViewById(R.id.profile_message_indicator);
        viewPager = rootView.findViewById(R.id.profile_message_view_pager);
        // The child fragment manager makes the tab fragments children of this fragment.
        TabAdapter adapter = new TabAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        // The tab labels come from the adapter's getPageTitle.
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.addOnTabSelectedListener(new WorkChatTabListener(this));

        // Message cleanup runs each time this view is created.
        ProfileDbMaintenance.INSTANCE.cleanUpMessages();

        return rootView;
    }

    @Override
    public int getOptionsMenuResId() {
        return R.menu.my_message_menu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the settings item reports the event as consumed. The home button triggers back
        // navigation but still returns false.
        boolean consumed = false;
        if (item.getItemId() == R.id.home_button) {
            getHostActivity().onBackPressed();
        } else if (item.getItemId() == R.id.profile_message_setting) {
            startActivity(new Intent(mActivity, EvernotePreferenceActivity.class));
            consumed = true;
        }

        return consumed;
    }


    @Override
    public int getDialogId() {
        return 0;
    }

    @Override
    protected String getFragmentName() {
        return "ProfileMyMessageContainerFragment";
    }


    public class TabAdapter extends FragmentPagerAdapter {

        /**
         * The array's length sets the tab count to two, and its order must match the positions in
         * getItem.
         */
        String[] titles = {getString(R.string.profile_my_message_notification), getString(R.string.work_chat)};

        TabAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            EvernoteFragment item = null;
            // Position 0 creates the notification list and hides the smooth progress bar. Position
            // 1 creates the chat thread list and updates the bar. FragmentPagerAdapter calls this
            // only when it has no fragment for that position yet.
            switch (position) {
                case 0:
                    item = new ProfileMyMessageListFragment();
                    hideSmoothProgressBar();
                    break;
                case 1:
                    item = MessageThreadListFragment.newInstance(toolbar);
                    updateSmoothProgressBar();
                    break;
                default:
            }

            return item;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The banner is shown only when notification alerts are off and the reminder preference is
        // still true. In that case the show event is tracked again on every resume.
        if (!AppNotifyHelper.enableNotificationAlerts(getHostActivity()) &&
                WithoutAccountPrefs.getBoolean(getHostActivity(), AppNotifyHelper.KEY_MSG_REMINDER_ALERT, true)) {
            Tracker.trackEvent("push_notification", "notification_show", "message_noticebar", null);
            notifyLayout.setVisibility(View.VISIBLE);
        } else {
            notifyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // onResume relies on notifyLayout, which is looked up here; the lifecycle runs
        // onViewCreated before onResume.
        notifyLayout = rootView.findViewById(R.id.notify_layout);
        notifyOpenButton = rootView.findViewById(R.id.notify_open);
        notifyCloseButton = rootView.findViewById(R.id.notify_close);
        // Both banner buttons send their clicks to this fragment's onClick.
        notifyOpenButton.setOnClickListener(this);
        notifyCloseButton.setOnClickListener(this);
    }
}
