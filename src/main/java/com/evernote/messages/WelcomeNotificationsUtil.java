/*
 * Decides when and whether newly registered users get welcome-series notifications, then builds
 * them and handles taps. getNextNotificationTime scans the logged-in accounts and, for any account
 * still inside the 35-day window checked by isWelcomeNotificationsActive, picks the next noon.
 * wantToShow then filters per account and notification id: only id 23, the camera notification,
 * can pass, and only on day 7 after registration. buildNotification and contentTapped look the id
 * up in sNotificationMap, which the WelcomeNotification constructor fills. The first builds a
 * notification that opens a new-note camera intent; the second shows the matching message card.
 * Both report to Tracker.
 */
package com.evernote.messages;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.evernote.AppPrefs;
import com.evernote.Evernote;
import com.evernote.android.multishotcamera.magic.MagicIntent;
import com.evernote.client.Account2;
import com.evernote.client.tracker.Tracker;
import com.evernote.notifications.ENNotificationsBuilder;
import com.evernote.util.AccountUtils;
import com.evernote.util.DiagnosticReport;
import com.evernote.util.TimeUtils;
import com.evernote.util.UsageTracker;
import com.obnevio.R;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import logging2.Logger2;

/**
 * To be eligible to receive a notification, user needs to
 * - Registered for no more than MAX_NOTIFICATION_DAY days
 * - Has not opened the app today
 * - Not an existing user
 */
public class WelcomeNotificationsUtil implements NotificationHandler
{

    protected static final Logger2 LOGGER = Logger2.forClass(WelcomeNotificationsUtil.class);

    private static final int MAX_NOTIFICATION_DAY = 35;

    private static final int CAMERA_NOTIFY_DAY = 7;

    /**
     * Returns the next time this user should be notified on any welcome series notifications.
     * Returns -1 if user should not be notified
     *
     * @return time in millis to show notification
     */
    public static long getNextNotificationTime()
    {
        // -1 means no account qualifies; it stays -1 when nobody is logged in or every account is
        // past its window.
        long nextNotifyTime = -1;

        final long currentTime = System.currentTimeMillis();

        if (AccountUtils.accountManager().isLoggedIn())
        {
            // Logic:
            // 1. check if max welcome series notification days are reached
            // 2. pick the earliest upcoming notification time among the accounts
            for (Iterator<?> i = AccountUtils.accountManager().getAccounts().iterator(); i.hasNext(); ) {
                Account2 account = (Account2) i.next();
                if (isWelcomeNotificationsActive(account))
                {
                    // The candidate is noon today, or noon tomorrow once today's noon has passed;
                    // at 15:00, for example, the offset-1 noon is used.
                    long noonInMillis = TimeUtils.getNoonMillis(0);
                    if (currentTime > noonInMillis)
                    {
                        //if it is after noon, show at noon the next day
                        noonInMillis = TimeUtils.getNoonMillis(1);
                    }
                    // Keeps the earliest candidate across accounts; because of the -1 check, the
                    // first qualifying account always sets it.
                    if (nextNotifyTime == -1 || noonInMillis < nextNotifyTime)
                    {
                        nextNotifyTime = noonInMillis;
                    }
                }
                else
                {
                    DiagnosticReport.logIfVerbose(LOGGER,
                            "getNextNotificationTime(): Max notification day has passed, stop checking for notifications");
                }
            }
        }
        else
        {
            DiagnosticReport.logIfVerbose(LOGGER, "getNextNotificationTime(): User not logged in, ");
        }
        return nextNotifyTime;
    }

    /**
     * Only implements the user registration time check.
     */
    public static boolean isWelcomeNotificationsActive(Account2 account)
    {
        boolean isActive = true;

        final long currentTime = System.currentTimeMillis();

        final long userRegisterMillis = account.getAccountInfo().getAccountCreatedDate();

        // Only show notifications for the first N days of the user's registration date
        final long maxNotifMillis = userRegisterMillis + TimeUnit.DAYS.toMillis(MAX_NOTIFICATION_DAY);
        // The window ends 35 days after account creation: an account created on day 0 at 12:00 is
        // still active at exactly day 35 12:00 and inactive one millisecond later.
        if (currentTime > maxNotifMillis)
        {
            DiagnosticReport.logIfVerbose(
                    LOGGER, "isWelcomeNotificationsActive(): Max notification day has passed, stop checking for notifications");
            isActive = false;
        }
        return isActive;
    }

    /**
     * Check to see if user signed up exactly numDaysAgo
     */
    private static boolean onDaySinceRegistration(@NonNull Account2 account, int numDaysAgo)
    {
        final long userRegisterMillis = account.getAccountInfo().getAccountCreatedDate();
        final long now = System.currentTimeMillis();
        // True when now lies in (created + (n-1) days, created + n days]. For n = 7 and creation
        // at T, any moment after T+6d up to and including T+7d qualifies. These are 24-hour blocks
        // counted from the creation time, not calendar days.
        boolean onDay = ((now <= userRegisterMillis + TimeUnit.DAYS.toMillis(numDaysAgo)) &&
                         (now > userRegisterMillis + TimeUnit.DAYS.toMillis(numDaysAgo -1)));
        if (!onDay)
        {
            DiagnosticReport.logIfVerbose(LOGGER,
                    "User is NOT on day " + numDaysAgo + " from registration date " + new Date(userRegisterMillis));
        }
        return onDay;
    }

    public enum WelcomeNotification
    {
        CAMERA(23,
                R.string.welcome_camera_notification_title, R.string.welcome_camera_notification_msg, "camera", MessageCard.CardType.WELCOME_CAMERA);

        private MessageCard.CardType card;
        /**
         * -1 marks a missing resource; the getters below then return null instead of calling
         * getString.
         */
        private int titleResId = -1;
        private int msgResId = -1;
        private String gaTrackerAction;

        /**
         * notificationId is not kept on the constant; it is only the key under which the constant
         * registers itself in sNotificationMap, which must already be non-null when this runs.
         */
        private WelcomeNotification(int notificationId, int titleResId, int msgResId,
                                    String gaTrackerAction, MessageCard.CardType card)
        {
            this.titleResId = titleResId;
            this.msgResId = msgResId;
            this.gaTrackerAction = gaTrackerAction;
            sNotificationMap.put(notificationId, this);
            this.card = card;
            sNotificationMap.put(notificationId, this);
        }

        public MessageCard.CardType getCard()
        {
            return card;
        }

        String getGATrackerAction()
        {
            // Tracker action names get a welcome_ prefix, so CAMERA reports as welcome_camera.
            return "welcome_" + gaTrackerAction;
        }

        String getNotificationMsg(Context context)
        {
            if (context != null && msgResId >= 0)
            {
                return context.getString(msgResId);
            }
            return null;
        }

        String getNotificationTitle(Context context)
        {
            if (context != null && titleResId >= 0)
            {
                return context.getString(titleResId);
            }
            return null;
        }
    }

    protected static Map<Integer, WelcomeNotification> sNotificationMap = new HashMap<>();

    // Initializing the enum fills sNotificationMap
    static {
        // values() forces the enum to initialize. This block comes after the map's initializer in
        // the source, so the map already exists when each constructor puts into it.
        WelcomeNotification.values();
    }

    @Override
    public boolean wantToShow(Context context, Account2 account, MessageCard.NotificationType notificationType)
    {
        boolean wantToShow = false;
        if (account != null && account.isActive())
        {
            // When the usage prompt is due, the method returns false at once, before the
            // existing-user and day checks.
            if (UsageTracker.getInstance().isPromptDue())
            {
                DiagnosticReport.logIfVerbose(LOGGER, "User has opened the app today, skip notifications");
                return wantToShow;
            }

            if (account.getAccountInfo().isExistingUser())
            {
                // If it's an existing user, they should not get the welcome series notifications.
                DiagnosticReport.logIfVerbose(LOGGER, "User is an existing user, skip notifications");
                return wantToShow;
            }

            DiagnosticReport.logIfVerbose(LOGGER,"Checking if it's the day to show notification " + notificationType);
            // Only id 23, the CAMERA constant's id, is handled; any other id leaves wantToShow
            // false.
            switch (notificationType.getNotificationId())
            {

                case 23:
                {
                    // Without the network feature allowed, the camera notification is never
                    // wanted, even on day 7.
                    if (AccountUtils.features().isNetworkFeatureAllowed(Evernote.getAppContext()))
                    {
                        wantToShow = onDaySinceRegistration(account, CAMERA_NOTIFY_DAY);
                    }
                    break;
                }
            }
        }
        return wantToShow;
    }

    @Override
    public Notification buildNotification(Context context, Account2 account, MessageCard.NotificationType notificationType)
    {

        final WelcomeNotification welcomeNotification = sNotificationMap.get(notificationType.getNotificationId());
        // Unknown ids yield null, so no notification is built for them.
        if (welcomeNotification == null)
        {
            LOGGER.debug("buildNotification return null, notification not found:" + notificationType.getId(), null);
            return null;
        }

        final Intent intent = new MagicIntent.Builder()
                .setAskForLocationPermission(AppPrefs.gpsAndOrNetworkUseEnabled.getValue())
                .setForceStartNewNoteIntent(true)
                .build()
                .createIntent(context);

        // NEW_TASK lets the activity start from the notification's PendingIntent, outside any
        // existing activity task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AccountUtils.accountManager().putAccountInIntent(intent, account);
        // The shown event is recorded here, when the notification is built.
        Tracker.trackEvent("notification", welcomeNotification.getGATrackerAction(), "shown", null);

        final Notification notification = new ENNotificationsBuilder(context)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(welcomeNotification.getNotificationTitle(context))
                .setContentText(welcomeNotification.getNotificationMsg(context))
                .build();

        // Request code 0 with CANCEL_CURRENT replaces any matching earlier pending intent, and
        // ONE_SHOT lets the tap fire it only once.
        notification.contentIntent = PendingIntent.getActivity(context, 0, intent,
                com.clj.fastble.utils.GeneralUtils.addFlagsForSdk(PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT, true));
        return notification;
    }

    @Override
    public void updateStatus(MessageManager man, Account2 account, MessageCard.CardKey key, Context context)
    {
        // do nothing here
    }

    @Override
    public void contentTapped(Context context, Account2 account, MessageCard.NotificationType notificationType)
    {
        final WelcomeNotification welcomeNotification = sNotificationMap.get(notificationType.getNotificationId());
        if (welcomeNotification != null)
        {
            MessageCard.CardType card = welcomeNotification.getCard();
            // A constant without a card still records the opened event below.
            if (card != null)
            {
                MessageManager.getInstance().showCard(card, account);
            }
            Tracker.trackEvent("notification", welcomeNotification.getGATrackerAction(), "opened", null);
        }
    }
}
