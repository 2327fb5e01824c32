/*
 * Per-account typed preferences: each pref is built with this object as its store, and its values
 * live in the SharedPreferences that the owning account creates. Most prefs are public final
 * fields. A few are only created in instance initializer blocks so that they register with this
 * store. One entry is a cached boolean that reloads from the account's session once a day.
 */
package com.evernote.client;

import android.content.SharedPreferences;

import utility.FeatureFlag;

import com.evernote.AppPrefs;

import java.util.concurrent.TimeUnit;

public class AccountSettings implements AppPrefs.Store {

    /**
     * Persisted under CAN_ACCESS_WORKSPACE with a false default; the cached value expires after
     * TimeUnit.DAYS.toMillis(1), that is 86,400,000 ms, and is then reloaded.
     */
    public final AppPrefs.ExpiringCache<Boolean> canAccessWorkspace = new AppPrefs.ExpiringCache<Boolean>(
            new AppPrefs.BooleanPref("CAN_ACCESS_WORKSPACE", false, this),
            TimeUnit.DAYS.toMillis(1)) {
        @Override
        public Boolean load() throws Exception {
            // The account field is read only when load runs, so it must run after the constructor
            // body has set it; during field initialization the field is still null.
            return EvernoteService.getSessionForAccount(account).isFeatureEnabled(FeatureFlag.WORKSPACES);
        }
    };

    // registered with these settings but not kept in a field
    {
        // Initializer blocks and field initializers run in textual order before the constructor
        // body, so any pref that read its store while being built would reach getPreferences with
        // account still null.
        new AppPrefs.BooleanPref("HIDE_REVIEW_TOOLBAR", true, this);
        new AppPrefs.BooleanPref("WAIT_FOR_SSO_CACHE_UPDATE", false, this);
    }

    /**
     * The default is the two-character string "[]", not null or an empty string, so readers that
     * skip the null check still get text.
     */
    public final AppPrefs.StringPref pendingBlockedUsers = new AppPrefs.StringPref("PENDING_BLOCKED_USERS", "[]", this);
    public final AppPrefs.BooleanPref aggressiveMessagePolling = new AppPrefs.BooleanPref("aggressiveMessagePolling", false, this);
    public final AppPrefs.BooleanPref aggressiveMessagePollingLong = new AppPrefs.BooleanPref("aggressiveMessagePollingLong", false, this);
    /**
     * Defaults to -1 rather than 0, so a stored iteration of 0 can be told apart from a value that
     * was never written.
     */
    public final AppPrefs.IntPref messagePollSyncIteration = new AppPrefs.IntPref("messagePollSyncIteration", -1, this);
    /** True while local message changes wait for a message sync (MessageSyncService.setSyncState). */
    public final AppPrefs.BooleanPref messageSyncPending = new AppPrefs.BooleanPref("messageSyncPending", false, this);
    /** With web sockets disabled, message sync polls instead of starting the web socket service. */
    public final AppPrefs.BooleanPref webSocketDisabled = new AppPrefs.BooleanPref("webSocketDisabled", false, this);
    /**
     * Both notified-message ids default to 0 until a value is stored.
     */
    public final AppPrefs.LongPref firstNotifiedMsgId = new AppPrefs.LongPref("FIRST_NOTIFIED_MSG_ID", 0L, this);
    public final AppPrefs.LongPref lastNotifiedMsgId = new AppPrefs.LongPref("LAST_NOTIFIED_MSG_ID", 0L, this);
    public final AppPrefs.BooleanPref userRegisteredThroughMessaging = new AppPrefs.BooleanPref("USER_REGISTERED_THROUGH_MESSAGING", false, this);
    public final AppPrefs.BooleanPref inMessageThread = new AppPrefs.BooleanPref("IN_MESSAGE_THREAD", false, this);

    {
        new AppPrefs.BooleanPref("FIRST_TIME_MESSAGE_FLE_SHOWN", false, this);
    }
    /** The first-launch promotion dialog (take the tour) may be offered to the account; its producer reads it. */
    public final AppPrefs.BooleanPref flePromotionEnabled = new AppPrefs.BooleanPref("FLE_PROMOTION_ENABLED", true, this);
    /** The user answered the first-launch promotion dialog (either button): it is not offered again. */
    public final AppPrefs.BooleanPref flePromotionDismissed = new AppPrefs.BooleanPref("FLE_PROMOTION_DISMISSED", false, this);

    /**
     * Stored as a timestamp pref with 0 as its unset value.
     */
    public final AppPrefs.TimestampPref firstMsgSentTimestampMs = new AppPrefs.TimestampPref("FIRST_MSG_SENT_TIMESTAMP_MS", 0L, this);

    {
        new AppPrefs.BooleanPref("NOTEVIEW_FIRST_MSG_SHARE_SHOWN", false, this);
    }

    public final AppPrefs.BooleanPref showedFullNameCard = new AppPrefs.BooleanPref("SHOWED_FULL_NAME_CARD", false, this);
    public final AppPrefs.BooleanPref attachedNoteOrNotebookInWorkChat = new AppPrefs.BooleanPref("ATTACHED_A_NOTE_OR_NOTEBOOK_IN_WORK_CHAT", false, this);

    {
        new AppPrefs.BooleanPref("message_invite_checked", false, this);
    }

    /**
     * A counter that starts at 0.
     */
    public final AppPrefs.IntPref desktopEducationFollowupEmailSentCount = new AppPrefs.IntPref("DESKTOP_EDUCATION_FOLLOWUP_EMAIL_SENT_COUNT", 0, this);
    /**
     * Stays 0 until the first profile sync time is written.
     */
    public final AppPrefs.LongPref lastUserProfileSyncMs = new AppPrefs.LongPref("last_user_profile_sync_ms", 0L, this);
    /** When the chat list was last opened (MessageThreadListFragment.onResume), in the chat store's clock. */
    public final AppPrefs.LongPref messageReadTime = new AppPrefs.LongPref("message_read_time", 0L, this);
    /**
     * Defaults to 0, like messageReadTime.
     */
    public final AppPrefs.LongPref messageViewTime = new AppPrefs.LongPref("message_view_time", 0L, this);
    /** When the note-editor paywall config (PaywallConfigManager) was last saved, in ms. */
    public final AppPrefs.LongPref PAYWALL_INFO_UPDATE_TIME = new AppPrefs.LongPref("paywall_info_update_time", 0L, this);

    // Task
    public final AppPrefs.LongPref currentTaskAvailable = new AppPrefs.LongPref("current_task_available", -1L, this);
    public final AppPrefs.LongPref currentTaskListAvailable = new AppPrefs.LongPref("current_task_list_available", -1L, this);
    public final AppPrefs.LongPref taskPayWallBasic = new AppPrefs.LongPref("task_pay_wall_basic", -1L, this);
    public final AppPrefs.LongPref taskPayWallPlus = new AppPrefs.LongPref("task_pay_wall_plus", -1L, this);
    public final AppPrefs.LongPref taskPayWallPremium = new AppPrefs.LongPref("task_pay_wall_premium", -1L, this);
    public final AppPrefs.LongPref taskPayWallPro = new AppPrefs.LongPref("task_pay_wall_pro", -1L, this);
    public final AppPrefs.LongPref taskPayWallDefaultBasic = new AppPrefs.LongPref("task_pay_wall_default_basic", -1L, this);
    public final AppPrefs.LongPref taskPayWallDefaultPlus = new AppPrefs.LongPref("task_pay_wall_default_plus", -1L, this);
    public final AppPrefs.LongPref taskPayWallDefaultPremium = new AppPrefs.LongPref("task_pay_wall_default_premium", -1L, this);
    public final AppPrefs.LongPref taskPayWallDefaultPro = new AppPrefs.LongPref("task_pay_wall_default_pro", -1L, this);
    public final AppPrefs.LongPref taskListPayWallBasic = new AppPrefs.LongPref("task_list_pay_wall_basic", -1L, this);
    public final AppPrefs.LongPref taskListPayWallPlus = new AppPrefs.LongPref("task_list_pay_wall_plus", -1L, this);
    public final AppPrefs.LongPref taskListPayWallPremium = new AppPrefs.LongPref("task_list_pay_wall_premium", -1L, this);
    public final AppPrefs.LongPref taskListPayWallPro = new AppPrefs.LongPref("task_list_pay_wall_pro", -1L, this);

    public final AppPrefs.LongPref taskRepeatPayWallBasic = new AppPrefs.LongPref("task_repeat_pay_wall_basic", -1L, this);
    public final AppPrefs.LongPref taskRepeatPayWallPlus = new AppPrefs.LongPref("task_repeat_pay_wall_plus", -1L, this);
    public final AppPrefs.LongPref taskRepeatPayWallPremium = new AppPrefs.LongPref("task_repeat_pay_wall_premium", -1L, this);
    public final AppPrefs.LongPref taskRepeatPayWallPro = new AppPrefs.LongPref("task_repeat_pay_wall_pro", -1L, this);
    //SCHEDULE
    public final AppPrefs.LongPref scheduleRepeatPayWallBasic = new AppPrefs.LongPref("schedule_repeat_pay_wall_basic", -1L, this);
    public final AppPrefs.LongPref scheduleRepeatPayWallPlus = new AppPrefs.LongPref("schedule_repeat_pay_wall_plus", -1L, this);
    public final AppPrefs.LongPref scheduleRepeatPayWallPremium = new AppPrefs.LongPref("schedule_repeat_pay_wall_premium", -1L, this);
    public final AppPrefs.LongPref scheduleRepeatPayWallPro = new AppPrefs.LongPref("schedule_repeat_pay_wall_pro", -1L, this);
    /**
     * Defaults to null, so readers must handle a missing value.
     */
    public final AppPrefs.StringPref tempTaskInfo = new AppPrefs.StringPref("temp_task_info", null, this);

    //WeChat / Apple ID nicknames
    public final AppPrefs.StringPref userWechatNickname = new AppPrefs.StringPref("user_wechat_nickname", null, this);
    public final AppPrefs.StringPref userAppleIdNickname = new AppPrefs.StringPref("user_appleid_nickname", null, this);
    /**
     * Defaults to -1, unlike PAYWALL_INFO_UPDATE_TIME, which defaults to 0.
     */
    public final AppPrefs.LongPref snPaywallInfoUpdateTime = new AppPrefs.LongPref("sn_paywall_info_update_time", -1L, this);
    /**
     * The default is an empty string, not null.
     */
    public final AppPrefs.StringPref freeTrailAbtestTrackEvent = new AppPrefs.StringPref("free_trail_abtest_track_event", "", this);

    //features notelayout
    public final AppPrefs.StringPref titleWordSizeOfGlobal = new AppPrefs.StringPref("titleWordSizeOfGlobal", null, this);
    public final AppPrefs.StringPref lineSpaceOfGlobal = new AppPrefs.StringPref("lineSpaceOfGlobal", null, this);
    public final AppPrefs.StringPref paragraphSpaceOfGlobal = new AppPrefs.StringPref("paragraphSpaceOfGlobal", null, this);
    public final AppPrefs.StringPref layoutWideOfGlobal = new AppPrefs.StringPref("layoutWideOfGlobal", null, this);

    //quick note button
    {
        // Registered with a "[]" default and not kept in a field.
        new AppPrefs.StringPref("QUICK_NOTE_BUTTON_CONFIGURATION_V4", "[]", this);
    }

    /**
     * The only link to storage: every pref of this object reaches its SharedPreferences through
     * this account.
     */
    private final Account2 account;

    AccountSettings(Account2 account) {
        this.account = account;
    }

    /**
     * Calls the account's protected createPreferences on each call, which is possible because both
     * classes are in the same package; for AccountNoOp this is the empty store.
     */
    public SharedPreferences getPreferences() {
        return account.createPreferences();
    }

}
