package com.evernote.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.clj.fastble.utils.GeneralUtils;
import com.evernote.AppPrefs;
import com.evernote.Evernote;
import com.evernote.android.job.Job;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.billing.RenewExpiredActivity;
import com.evernote.billing.RenewExpiringActivity;
import com.evernote.client.Account2;
import com.evernote.messages.MessageCard;
import com.evernote.messages.MessageManager;
import com.evernote.messages.promo.ChurnReductionProducer;
import com.evernote.notifications.ENNotificationsBuilder;
import com.evernote.ui.NewTierCarouselActivity;
import com.evernote.ui.dialog.QuickNoteDialogActivity;
import app.component.ComponentResolver;
import app.image.ServiceLevel;
import com.obnevio.R;

import logging2.Logger2;

/**
 * Posts the app's notifications under ids kept apart per account, and keeps the ongoing
 * quick-note notification (a tap opens QuickNoteDialogActivity for a new note, its "turn off"
 * action sends ACTION_DISABLE_NOTIFICATION_WIDGET to it) in line with its preference.
 */
public class NotificationUtil {

    public static final Logger2 log = Logger2.forClass(NotificationUtil.class);

    /** No notification state. */
    public static final int NONE = 0;

    /** The quick-note notification's id before it is made per account. */
    public static final int QUICK_NOTE_NOTIFICATION_ID = 7;

    private static final int AUTH_ERROR_NOTIFICATION_ID = 8;
    private static final int NOTE_SIZE_NOTIFICATION_ID = 9;
    private static final int ERROR_NOTIFICATION_ID = 10;
    private static final int QUOTA_NOTIFICATION_ID = 11;

    /** Ids of one account stand apart from another's: each account gets a block of 1000 ids. */
    private static final int IDS_PER_ACCOUNT = 1000;

    /** The id under which [notificationId] of [account] is posted and cancelled. */
    public static int accountNotificationId(Account2 account, int notificationId) {
        if (account == null) {
            return notificationId;
        }
        return Math.floorMod(account.getUserId(), Integer.MAX_VALUE / IDS_PER_ACCOUNT) * IDS_PER_ACCOUNT + notificationId;
    }

    /**
     * Routes the message notification's tap and dismissal through MessageReceiver (NOTIFICATION_ACTION): the data
     * carries the notification's own id (content scheme for a tap, which then sends the original content intent
     * kept in CONTENT_TAP), so its producer and the message state learn of it. [apiId] is the posted id.
     */
    public static void attachIntents(Context context, Account2 account, int apiId, Notification notification) {
        int notificationId = apiId % IDS_PER_ACCOUNT;
        Intent tap = new Intent("com.obnevio.action.NOTIFICATION_ACTION", android.net.Uri.parse("content:" + notificationId));
        tap.setClass(context, com.evernote.messages.MessageReceiver.class);
        if (notification.contentIntent != null) {
            tap.putExtra("CONTENT_TAP", notification.contentIntent);
        }
        AccountUtils.accountManager().putAccountExtra(tap, account);
        Intent dismiss = new Intent("com.obnevio.action.NOTIFICATION_ACTION", android.net.Uri.parse("notification:" + notificationId));
        dismiss.setClass(context, com.evernote.messages.MessageReceiver.class);
        AccountUtils.accountManager().putAccountExtra(dismiss, account);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        notification.contentIntent = PendingIntent.getBroadcast(context, apiId, tap, flags);
        notification.deleteIntent = PendingIntent.getBroadcast(context, -apiId, dismiss, flags);
    }

    public static void postNotification(Context context, Account2 account, int notificationId, Notification notification) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            log.error("no notification manager, notification " + notificationId + " not posted", null);
            return;
        }
        nm.notify(accountNotificationId(account, notificationId), notification);
    }

    /** The account's sign-in is no longer accepted: a tap opens the app to sign in again. */
    public static void notifyAuthError(Context context, Account2 account) {
        postError(context, account, AUTH_ERROR_NOTIFICATION_ID,
                context.getString(R.string.auth_error_notification_title),
                context.getString(R.string.auth_error_notification_text));
    }

    /** The server revoked the account's sign-in: a tap opens the app to sign in again. */
    public static void notifyAuthRevoked(Context context, Account2 account) {
        postError(context, account, AUTH_ERROR_NOTIFICATION_ID,
                context.getString(R.string.auth_error_notification_title),
                context.getString(R.string.auth_revoked_notification_text));
    }

    /** A note could not be saved because it is larger than the account allows. */
    public static void notifyNoteSizeExceeded(Context context, Account2 account) {
        postError(context, account, NOTE_SIZE_NOTIFICATION_ID,
                context.getString(R.string.note_size_exceeded),
                context.getString(R.string.note_size_exceeded_text));
    }

    /** An operation of the account failed with [error]; its message is shown. */
    public static void showErrorNotification(Context context, Account2 account, Throwable error) {
        log.error("showErrorNotification", error);
        String message = error == null ? null : error.getMessage();
        postError(context, account, ERROR_NOTIFICATION_ID,
                context.getString(R.string.operation_failed),
                TextUtils.isEmpty(message) ? context.getString(R.string.operation_failed) : message);
    }

    /** A purchase of the account did not go through; the error's message is shown. */
    public static void notifyPurchaseFailure(Context context, Account2 account, Throwable error) {
        log.error("notifyPurchaseFailure", error);
        String message = error == null ? null : error.getMessage();
        postError(context, account, ERROR_NOTIFICATION_ID,
                context.getString(R.string.purchase_failed_notification_title),
                TextUtils.isEmpty(message) ? context.getString(R.string.operation_failed) : message);
    }

    /**
     * The changes of a workspace could not be sent during sync (WorkspaceSync reports each one and
     * goes on with the rest): the workspace's name and the error's message are shown.
     */
    public void notifyWorkspaceUploadFailure(Account2 account, Exception error, String workspaceGuid, String workspaceName) {
        log.error("notifyWorkspaceUploadFailure " + workspaceGuid, error);
        Context context = Evernote.getAppContext();
        String message = error == null ? null : error.getMessage();
        postError(context, account, ERROR_NOTIFICATION_ID,
                context.getString(R.string.workspace_upload_failed, workspaceName),
                TextUtils.isEmpty(message) ? context.getString(R.string.operation_failed) : message);
    }

    /**
     * The account has used [usedPercent] of its monthly upload allowance and so crossed the warning
     * [thresholdPercent]: posts the near-quota notice (the reached one from 100 on), replacing an
     * earlier one; a tap opens the tier carousel on the tier above [level]. Nothing is posted below
     * the threshold.
     */
    public static void notifyQuota(Context context, Account2 account, int thresholdPercent, int usedPercent, ServiceLevel level) {
        if (usedPercent < thresholdPercent) {
            log.debug("notifyQuota: " + usedPercent + "% used, below the " + thresholdPercent + "% threshold", null);
            return;
        }
        ServiceLevel upgradeTo = level == ServiceLevel.BASIC ? ServiceLevel.PLUS : ServiceLevel.PREMIUM;
        Intent intent = NewTierCarouselActivity.newIntent(account, context, true, upgradeTo, "quota_notification");
        String title = context.getString(usedPercent >= 100 ? R.string.card_quota_reached_title : R.string.card_near_quota_title);
        String text = context.getString(R.string.card_near_quota_body, Integer.toString(Math.min(usedPercent, 100)));
        ENNotificationsBuilder builder = new ENNotificationsBuilder(context);
        builder.setMessageChannel(account);
        builder.setActivityIntent(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        builder.setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text));
        postNotification(context, account, QUOTA_NOTIFICATION_ID, builder.build());
    }

    /** An error notification on the error channel; a tap opens the app's start screen. */
    private static void postError(Context context, Account2 account, int notificationId, String title, String text) {
        ENNotificationsBuilder builder = new ENNotificationsBuilder(context);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            builder.setActivityIntent(launch);
        }
        builder.setErrorChannel();
        builder.setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text));
        postNotification(context, account, notificationId, builder.build());
    }

    /**
     * The subscription of [level] ends soon: the title counts the days left (as the renew screen
     * does), a tap opens RenewExpiringActivity. Null for a level with nothing to renew.
     */
    public static Notification buildExpiringNotification(Account2 account, Context context, ServiceLevel level) {
        Intent intent = RenewExpiringActivity.getLaunchIntent(level, account);
        if (intent == null) {
            return null;
        }
        int daysLeft = ChurnReductionProducer.daysLeftOfSubscription(account);
        PluralFormatter plurals = ComponentResolver.INSTANCE.getFromContext(context, PluralFormatterProvider.class).getFormatter();
        String title;
        String text;
        if (level == ServiceLevel.PLUS) {
            title = daysLeft > 0 ? plurals.format(R.string.plural_plus_expire_in_n_days_title, "N", Integer.toString(daysLeft))
                    : context.getString(daysLeft == 0 ? R.string.plus_expires_today : R.string.your_plus_subscription_has_expired);
            text = context.getString(R.string.plus_expire_in_7_days_content);
        } else if (level == ServiceLevel.PREMIUM) {
            title = daysLeft > 0 ? plurals.format(R.string.plural_premium_expire_in_n_days_title, "N", Integer.toString(daysLeft))
                    : context.getString(daysLeft == 0 ? R.string.premium_expires_today : R.string.your_premium_subscription_has_expired);
            text = context.getString(R.string.premium_expire_in_7_days_content);
        } else {
            title = daysLeft > 0 ? plurals.format(R.string.plural_pro_expire_in_n_days_title, "N", Integer.toString(daysLeft))
                    : context.getString(daysLeft == 0 ? R.string.pro_expires_today : R.string.your_pro_subscription_has_expired);
            text = context.getString(R.string.pro_expire_in_7_days_content);
        }
        return buildRenewNotification(context, account, intent, title, text);
    }

    /**
     * The subscription of [level] has ended and the account went back to the free level: a tap
     * opens RenewExpiredActivity. Null for a level with nothing to renew.
     */
    public static Notification buildDowngradeNotification(Account2 account, Context context, ServiceLevel level) {
        Intent intent = RenewExpiredActivity.getLaunchIntent(level, account);
        if (intent == null) {
            return null;
        }
        String title;
        String text;
        if (level == ServiceLevel.PLUS) {
            title = context.getString(R.string.your_plus_subscription_has_expired);
            text = context.getString(R.string.plus_expired_renew_content);
        } else if (level == ServiceLevel.PREMIUM) {
            title = context.getString(R.string.your_incentive_premium_subscription_has_expired);
            text = context.getString(R.string.incentive_premium_expired_renew_content);
        } else {
            title = context.getString(R.string.your_incentive_pro_subscription_has_expired);
            text = context.getString(R.string.incentive_pro_expired_renew_content);
        }
        return buildRenewNotification(context, account, intent, title, text);
    }

    private static Notification buildRenewNotification(Context context, Account2 account, Intent intent, String title, String text) {
        ENNotificationsBuilder builder = new ENNotificationsBuilder(context);
        builder.setMessageChannel(account);
        builder.setActivityIntent(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        builder.setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text));
        return builder.build();
    }

    /**
     * The ongoing notification of the headset recording service while it runs in the foreground
     * (on the audio channel, like the audio player's); a tap brings the app back.
     */
    public static Notification buildSoldeLioNotification(Context context) {
        ENNotificationsBuilder builder = new ENNotificationsBuilder(context);
        builder.setChannelId("audioId");
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            builder.setActivityIntent(launch);
        }
        builder.setAutoCancel(false)
                .setOngoing(true)
                .setLocalOnly(true)
                .setShowWhen(false)
                .setContentTitle(context.getString(R.string.recording_in_progress));
        return builder.build();
    }

    /**
     * Shows the quick-note notification for the current account when its preference is on (as at
     * the app's start).
     */
    public static void enableNewNoteNotificationIfRequired(Context context) {
        if (AppPrefs.quickNoteNotification.getValue()) {
            setQuickNoteNotification(context, true);
        }
    }

    /** Shows (on) or removes (off) the quick-note notification of the current account. */
    public static void setQuickNoteNotification(Context context, boolean on) {
        Account2 account = AccountUtils.accountManager().getAccount();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return;
        }
        int id = accountNotificationId(account, QUICK_NOTE_NOTIFICATION_ID);
        if (!on || account == null || !account.isUsable()) {
            nm.cancel(id);
            return;
        }
        AppPrefs.quickNoteNotification.setValue(Boolean.TRUE);
        Intent newNote = new Intent(context, QuickNoteDialogActivity.class)
                .setAction("ACTION_START_QUICKNOTE_FROM_NOTIFICATION_WIDGET")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent turnOff = new Intent(context, QuickNoteDialogActivity.class)
                .setAction("ACTION_DISABLE_NOTIFICATION_WIDGET")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent turnOffIntent = PendingIntent.getActivity(context, 1, turnOff,
                GeneralUtils.addFlagsForSdk(PendingIntent.FLAG_UPDATE_CURRENT, true));
        ENNotificationsBuilder builder = new ENNotificationsBuilder(context);
        builder.setActivityIntent(newNote);
        builder.setChannelId("quickNoteId" + com.evernote.client.AccountUtils.getAccountSortKey(account))
                .setContentTitle(context.getString(R.string.quick_note_channel_title))
                .setContentText(context.getString(R.string.quick_note_notification_text))
                .setOngoing(true)
                .setAutoCancel(false)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .addAction(0, context.getString(R.string.quick_note_notification_turn_off), turnOffIntent);
        nm.notify(id, builder.build());
    }

    /**
     * Schedules the onboarding notification (WELCOME_CAMERA) of the account to show after delayMillis, through
     * NotificationJob. An onboarding notification already scheduled for the account is kept, unless replaceExisting
     * (then it is cancelled and scheduled anew).
     */
    public static void scheduleOnboardingNotification(Account2 account, Context context, boolean replaceExisting, long delayMillis) {
        if (account == null || !account.isActive()) {
            log.info("scheduleOnboardingNotification - no active account", null);
            return;
        }
        int ordinal = MessageCard.NotificationType.WELCOME_CAMERA.ordinal();
        com.evernote.android.job.JobManager jobManager = com.evernote.android.job.JobManager.create(context);
        for (com.evernote.android.job.JobRequest request : jobManager.getAllJobRequestsForTag("NotificationUtil.NotificationJob")) {
            com.evernote.android.job.util.support.PersistableBundleCompat extras = request.getExtras();
            if (extras.getInt("notificationOrdinal", -1) == ordinal
                    && account.equals(AccountUtils.accountManager().getAccountFromExtras(extras))) {
                if (!replaceExisting) {
                    log.info("scheduleOnboardingNotification - already scheduled", null);
                    return;
                }
                jobManager.cancel(request.getJobId());
            }
        }
        com.evernote.android.job.util.support.PersistableBundleCompat extras = new com.evernote.android.job.util.support.PersistableBundleCompat();
        AccountUtils.accountManager().putAccountExtra(extras, account);
        extras.putInt("notificationOrdinal", ordinal);
        new com.evernote.android.job.JobRequest.Builder("NotificationUtil.NotificationJob")
                .setExtras(extras)
                .setExecutionWindow(delayMillis, delayMillis)
                .build()
                .schedule();
    }

    /**
     * Shows a message notification that MessageManager.showNotification scheduled for later
     * (extras: the account, "notificationOrdinal").
     */
    public static class NotificationJob extends Job {

        @NonNull
        @Override
        protected Result onRunJob(@NonNull Params params) {
            Account2 account = AccountUtils.accountManager().getAccountFromExtras(params.getExtras());
            int ordinal = params.getExtras().getInt("notificationOrdinal", -1);
            MessageCard.NotificationType[] types = MessageCard.NotificationType.values();
            if (account == null || ordinal < 0 || ordinal >= types.length) {
                log.error("NotificationJob - no account or notification (" + ordinal + ")", null);
                return Result.FAILURE;
            }
            try {
                return MessageManager.getInstance().displayNotification(account, types[ordinal])
                        ? Result.SUCCESS : Result.FAILURE;
            } catch (Exception e) {
                log.error("NotificationJob - couldn't show notification " + types[ordinal], e);
                return Result.FAILURE;
            }
        }
    }
}
