/*
 * Builds the help part of the settings from a preference XML and sends its four entries to one
 * shared click listener. That listener dispatches on the preference key and records a tracking
 * event after each action. The static helpers open the support settings screen, start a log-export
 * task, and build a feedback ticket URL. The ticket host comes from the signed-in account or,
 * without a usable account, from the bootstrap service host or a fixed default. getSlaCode
 * supplies the URL's service-level code.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.Preference;

import com.evernote.Evernote;
import com.evernote.client.Account2;
import com.evernote.client.EvernoteService;
import com.evernote.client.tracker.Tracker;
import com.evernote.messages.ExploreEvernoteActivity;
import com.evernote.ui.helper.BootstrapManager;
import com.evernote.util.AccountUtils;
import com.evernote.util.SendLogTask;
import com.obnevio.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import logging2.Logger2;
import buildinfo.BuildInfo;

public class HelpPreferenceFragment extends EvernotePreferenceFragment {
    protected static final Logger2 logger = Logger2.forTag("HelpPreferenceFragment");
    /**
     * Returns true only for the four known keys, marking the click as handled; any other key
     * returns false and leaves the click to the framework's default handling.
     */
    private Preference.OnPreferenceClickListener clickListener = new Preference.OnPreferenceClickListener() {

        @Override
        public boolean onPreferenceClick(Preference preference) {
            switch (preference.getKey()) {
                case "HelpAndLearning": {
                    HelpPreferenceFragment.this.openHelpAndLearningNew();
                    Tracker.trackEvent("settings", "support", "help_and_learning", 0);
                    return true;
                }
                case "work_order_feedback": {
                    HelpPreferenceFragment.launchFeedback(activity);
                    Tracker.trackEvent("settings", "support", "submit_feedback", 0);
                    return true;
                }
                case "activity_log":
                    HelpPreferenceFragment.openSupportPage(activity);
                    Tracker.trackEvent("settings", "support", "send_activity_log", 0);
                    return true;
                case "explore_yxbj": {
                    HelpPreferenceFragment.this.tryToExploreEvernote();
                    Tracker.trackEvent("settings", "support", "explore_evernote", 0);
                    return true;
                }
            }
            return false;
        }
    };

    /**
     * Maps the current account to a short code for the feedback URL. One code is for an unusable
     * account, and one each is for the PLUS and PREMIUM levels. PRO is split by the super-VIP
     * flag, and all other levels share a default.
     */
    private static String getSlaCode() {
        Account2 account = AccountUtils.accountManager().getCurrentAccount();
        if (!account.isUsable()) {
            return "ac1080545";
        }
        switch (account.getAccountInfo().getServiceLevel()) {
            case PLUS:
                return "pl3hk2osn7";
            case PREMIUM:
                return "p3fd9f8e4";
            case PRO:
                return account.getAccountInfo().isSuperVip() ? "super1vip" : "eh68e45i7";
            default:
                return "f368c7a8d";
        }
    }

    public static void exportLog(Activity activity) {
        // The same task as the settings' "send activity log": zips the report and logs off the
        // main thread, then offers the zip to a mail or share app.
        new SendLogTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Opens the preference activity with the ":android:show_fragment" extra, which asks it to show
     * the support fragment instead of its default headers; a null activity does nothing.
     */
    public static void openSupportPage(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(activity, com.evernote.ui.EvernotePreferenceActivity.class);
        intent.putExtra(
                ":android:show_fragment",
                SupportPreferenceFragment.class.getName());

        activity.startActivity(intent);
    }

    public static void launchFeedback(Activity activity) {
        if (activity == null) {
            return;
        }
        Account2 account = AccountUtils.accountManager().getCurrentAccount();
        // With a usable account the host is its web prefix. Otherwise it is the service scheme
        // plus the bootstrap host, or the fixed default when that host is null or empty.
        String host;
        if (account.isUsable()) {
            host = account.getAccountInfo().getWebPrefixUrl();
        } else {
            final String serviceHost = BootstrapManager.getInstance().getServiceHost();
            if (serviceHost == null || serviceHost.isEmpty()) {
                host = "https://www.northwind.example";
            } else {
                host = EvernoteService.getServiceScheme() + serviceHost;
            }
        }
        String url = host + "/contact/support/ticket/?";
        try {
            Uri.Builder builder = Uri.parse(url).buildUpon();
            // The uid, em and un identity parameters are added only for a usable account. The sla,
            // application and createdate parameters are always added, and createdate is an
            // eight-digit year, month, day stamp.
            if (account.isUsable()) {
                builder.appendQueryParameter("uid", account.getAccountInfo().getUserId() + "")
                        .appendQueryParameter("em", account.getAccountInfo().getEmail())
                        .appendQueryParameter("un", account.getAccountInfo().getUsername());
            }
            builder.appendQueryParameter("sla", getSlaCode()).
                    appendQueryParameter("application", "YOUR_APPLICATION_ID").
                    appendQueryParameter("createdate", new SimpleDateFormat("yyyyMMdd").format(new Date()));
            Intent intent = WebActivity.createWorkOrderIntent(
                    activity,
                    builder.build(),
                    false,
                    false,
                    true);

            activity.startActivity(intent);
        } catch (Exception e) {
            logger.error("launchFeedback throw exception ::" + e, null);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each key below must exist in help_preferences; a missing key makes findPreference return
        // null, and the listener call on it then throws.
        addPreferencesFromResource(R.xml.help_preferences);
        Preference help_and_learning = findPreference("HelpAndLearning");
        Preference explore_yxbj = findPreference("explore_yxbj");
        Preference work_order_feedback = findPreference("work_order_feedback");
        Preference activity_log = findPreference("activity_log");
        help_and_learning.setOnPreferenceClickListener(clickListener);
        explore_yxbj.setOnPreferenceClickListener(clickListener);
        work_order_feedback.setOnPreferenceClickListener(clickListener);
        activity_log.setOnPreferenceClickListener(clickListener);
    }

    /**
     * Opens the explore screen only when the account has the explore item enabled; otherwise the
     * tap does nothing beyond the caller's tracking event.
     */
    private void tryToExploreEvernote() {
        if (this.getAccount().getAccountInfo().isExploreItemEnabled()) {
            Tracker.trackEvent("internal_android_click", "NoteListFragment", "about", 0);
            Intent intent = new Intent();
            intent.setClass(this.activity, ExploreEvernoteActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Accounts flagged for a custom help URL get their support URL with application, build
     * revision and username query parameters; all others get a fixed in-app help page. Either URI
     * is opened with a VIEW intent.
     */
    private void openHelpAndLearningNew() {
        String username = this.getAccount().getAccountInfo().getUsername();
        this.activity.startActivity(new Intent("android.intent.action.VIEW", this.getAccount().getAccountInfo().useCustomHelpUrl() ? Uri.parse(this.getAccount().getAccountInfo().getSupportUrl()).buildUpon().appendQueryParameter("application", "YOUR_APPLICATION_ID").appendQueryParameter("application_version", BuildInfo.getInstance(Evernote.getAppContext()).getValue(BuildInfo.Key.REVISION)).appendQueryParameter("requestor_username", username).build() : Uri.parse("https://help.fabrikam.example/hc/?layout=inapp")));
    }
}
