/*
 * Decides when to prompt a user to verify or reconfirm the account email, and builds that prompt.
 * wantToShow checks the phased rollout and notification suppression, then calls shouldSendEmail.
 * That method refreshes the stored last-confirm time from the cached user or the server and
 * compares it with the windows below. buildNotification offers a confirm or verify action, chosen
 * by verified state, plus an update action, and each action opens EmailConfirmActivity.
 * launchEmailVerificationIfNecessary opens that activity directly for unverified accounts.
 */
package com.evernote.util;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.evernote.Evernote;
import com.evernote.client.Account2;
import com.evernote.client.AccountInfo2;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.tracker.Tracker;
import com.evernote.messages.EmailConfirmActivity;
import com.evernote.messages.MessageCard;
import com.evernote.messages.MessageManager;
import com.evernote.messages.NotificationHandler;
import com.evernote.notifications.ENNotificationsBuilder;
import com.evernote.ui.helper.DisplayUtils;
import com.obnevio.R;

import logging2.Logger2;
import app.image.User;
import app.image.UserAttributes;

public class EmailConfirmationUtil implements NotificationHandler {
    /**
     * Durations are in milliseconds: 345600000 is four days, 1209600000 fourteen days, 15811200000
     * 183 days, 172800000 two days and 604800000 seven days.
     */
    public static final long ACCEPTABLE_TIME_SINCE_SERVER_CHECK = 345600000;
    public static final long DAY = 86400000;
    public static final long DAYS_BETWEEN_NOTIFICATIONS = 1209600000;
    /**
     * Needs the L suffix because 15811200000 is beyond the int range.
     */
    public static final long DAYS_SINCE_CONFIRMATION = 15811200000L;
    public static final long DELAY_FROM_LOGIN = 172800000;
    public static final long DELAY_FROM_REGISTRATION = 172800000;
    public static final long DELAY_IF_ERROR = 604800000;
    protected static final Logger2 LOGGER = Logger2.forClass(EmailConfirmationUtil.class);
    /**
     * Relative URIs used only as markers in intent data, so the action intents differ from each
     * other and EmailConfirmActivity can tell them apart.
     */
    public static final Uri URI_CONFIRM = Uri.parse("confirm");
    public static final Uri URI_UPDATE = Uri.parse("update");
    public static final Uri URI_VERIFY = Uri.parse("verify");

    public static boolean launchEmailVerificationIfNecessary(@NonNull Activity activity, Account2 account2) {
        return launchEmailVerificationIfNecessary(activity, account2, 1);
    }

    public static boolean shouldSendEmail(@NonNull Account2 account2, boolean forceServerCheck) {
        // Passes skipDelay true, so callers of this overload, including wantToShow, never apply
        // the two-day registration and login wait.
        return shouldSendEmail(account2, forceServerCheck, true);
    }

    /**
     * Returns false and changes nothing when the user or its attributes are null. True means the
     * account info was updated, either with a confirm timestamp and verified flag or marked
     * unverified.
     */
    public static boolean updateAccountInfoWithEmailConfirm(AccountInfo2 accountInfo2, User user) {
        if (user != null) {
            UserAttributes attributes = user.getAttributes();
            if (attributes != null) {
                if (attributes.isSetEmailAddressLastConfirmed()) {
                    accountInfo2.setEmailVerified(true, false);
                    accountInfo2.setLastEmailConfirm(attributes.getEmailAddressLastConfirmed());
                } else {
                    accountInfo2.setEmailVerified(false);
                }
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    public Notification buildNotification(Context context, Account2 account2, MessageCard.NotificationType notificationType) {
        String title;
        Intent intent = new Intent(context, EmailConfirmActivity.class);
        AccountUtils.accountManager().putAccountExtra(intent, account2);
        String email = account2.getAccountInfo().getEmail();
        ENNotificationsBuilder eNNotificationsBuilder = new ENNotificationsBuilder(context);
        eNNotificationsBuilder.setActivityIntent(intent);
        // A verified address gets a confirm action and an unverified one gets a verify action.
        // Each branch logs which notification variant was shown.
        if (account2.getAccountInfo().isEmailVerified()) {
            Tracker.trackEvent("email_check", "confirmation_notification", "show_email_notification", 0L);
            String confirmTitle = context.getString(R.string.email_conf_notification_title);
            Intent intent2 = new Intent(context, EmailConfirmActivity.class);
            AccountUtils.accountManager().putAccountExtra(intent2, account2);
            intent2.setData(URI_CONFIRM);
            // All three PendingIntents use request code 0. They stay distinct because their
            // intents carry different data URIs, which PendingIntent matching compares.
            eNNotificationsBuilder.addAction(new NotificationCompat.Action(R.drawable.check_icon, context.getString(R.string.email_conf_notification_confirm), PendingIntent.getActivity(context, 0, intent2, com.clj.fastble.utils.GeneralUtils.addFlagsForSdk(0, true))));
            title = confirmTitle;
        } else {
            Tracker.trackEvent("email_check", "verification_notification", "show_email_notification", 0L);
            title = context.getString(R.string.email_verify_notification_title);
            Intent intent3 = new Intent(context, EmailConfirmActivity.class);
            AccountUtils.accountManager().putAccountExtra(intent3, account2);
            intent3.setData(URI_VERIFY);
            eNNotificationsBuilder.addAction(new NotificationCompat.Action(R.drawable.ic_email, context.getString(R.string.email_conf_notification_verify), PendingIntent.getActivity(context, 0, intent3, com.clj.fastble.utils.GeneralUtils.addFlagsForSdk(0, true))));
        }
        Intent intent4 = new Intent(context, EmailConfirmActivity.class);
        AccountUtils.accountManager().putAccountExtra(intent4, account2);
        intent4.setData(URI_UPDATE);
        eNNotificationsBuilder.addAction(new NotificationCompat.Action(R.drawable.ic_resend_email, context.getString(R.string.email_conf_notification_update), PendingIntent.getActivity(context, 0, intent4, com.clj.fastble.utils.GeneralUtils.addFlagsForSdk(0, true))));
        return eNNotificationsBuilder.setContentTitle(title).setContentText(email).build();
    }

    @Override
    public void contentTapped(Context context, Account2 account2, MessageCard.NotificationType notificationType) {
    }

    @Override
    public boolean wantToShow(Context context, Account2 account2, MessageCard.NotificationType notificationType) {
        // Rollout and suppression are checked first, so ineligible accounts never trigger the
        // cached-user or server lookup in shouldSendEmail.
        if (!PhasedRollout.EMAIL_CONFIRMATION.eligibleToProceed(context, account2)) {
            return false;
        }
        if (DisplayUtils.shouldSuppressNotifications(context)) {
            return false;
        }
        return shouldSendEmail(account2, false);
    }

    /**
     * Returns true and starts EmailConfirmActivity only for a non-null account with an unverified
     * email. The mode is passed as the EXTRA_MODE_SHARE_VIA_EMAIL extra.
     */
    public static boolean launchEmailVerificationIfNecessary(@NonNull Activity activity, Account2 account2, int mode) {
        if (account2 != null && !account2.getAccountInfo().isEmailVerified()) {
            int defaultMode = EmailConfirmActivity.MODE_DEFAULT;
            activity.startActivity(new Intent(Evernote.getAppContext(), EmailConfirmActivity.class).putExtra("EXTRA_MODE_SHARE_VIA_EMAIL", mode));
            return true;
        }
        return false;
    }

    /**
     * Inactive accounts get false. Otherwise returns true when the last confirmation is older than
     * DAYS_SINCE_CONFIRMATION. With skipDelay false, the account must also have been created and
     * logged in more than two days ago.
     */
    public static boolean shouldSendEmail(@NonNull Account2 account2, boolean forceServerCheck, boolean skipDelay) {
        if (!account2.isActive()) {
            return false;
        }
        AccountInfo2 accountInfo = account2.getAccountInfo();
        // A negative last-confirm time means none is known, so the lookup runs even when it is not
        // forced.
        if (forceServerCheck || accountInfo.getLastEmailConfirm() < 0) {
            try {
                // The cached user is tried first. The network refresh runs only when the cache has
                // no user or no attributes.
                if (!updateAccountInfoWithEmailConfirm(accountInfo, EvernoteSession.getCachedUser(account2.getUserId()))) {
                    updateAccountInfoWithEmailConfirm(accountInfo, EvernoteService.getSession(Evernote.getAppContext(), accountInfo).refreshUser());
                }
            } catch (Exception e) {
                // A failed lookup is logged, and the method falls through to the time check with
                // whatever value the account already holds.
                LOGGER.error("failed to retrieve last email confirm date", e);
                delayBecauseOfError(accountInfo);
            }
        }
        // Example: a confirmation 200 days ago exceeds the 183-day window, so with skipDelay true
        // this returns true. A still-negative value never passes.
        if (accountInfo.getLastEmailConfirm() >= 0 && System.currentTimeMillis() - accountInfo.getLastEmailConfirm() > DAYS_SINCE_CONFIRMATION) {
            if (skipDelay) {
                return true;
            }
            long registrationTime = accountInfo.getAccountCreatedDate();
            long loginTime = accountInfo.getLoginDate();
            // The literal equals DELAY_FROM_REGISTRATION and DELAY_FROM_LOGIN, two days. Example:
            // an account created one day ago fails the first comparison, so the result is false
            // even for a stale confirmation.
            if (System.currentTimeMillis() - 172800000 > registrationTime && System.currentTimeMillis() - 172800000 > loginTime) {
                return true;
            }
        }
        return false;
    }

    private static void delayBecauseOfError(AccountInfo2 accountInfo2) {
    }

    @Override
    public void updateStatus(MessageManager messageManager, Account2 account2, MessageCard.CardKey cardKey, Context context) {
    }
}
