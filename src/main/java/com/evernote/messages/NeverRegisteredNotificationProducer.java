/*
 * Builds a reminder notification for a user who has not registered or logged in, counted from the
 * last landing launch time. wantToShow reads the registered flag, falls back to whether the
 * account is active, and needs two days since that launch. buildNotification opens the home screen
 * with the landing title and body and tracks a "shown" event. contentTapped tracks "opened".
 */
package com.evernote.messages;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.evernote.AppPreferences;
import com.evernote.client.Account2;
import com.evernote.client.tracker.Tracker;
import com.evernote.notifications.ENNotificationsBuilder;
import com.evernote.ui.HomeActivity;
import com.evernote.ui.widgetfle.WidgetFleActivity;
import com.evernote.util.TimeUtils;
import com.obnevio.R;
import logging2.Logger2;

@SuppressWarnings("unused")
public class NeverRegisteredNotificationProducer implements NotificationHandler  {

    protected static final Logger2 LOGGER = Logger2.forClass(NeverRegisteredNotificationProducer.class);

    /**
     * Two days in millis; the minimum time since the last landing launch before the reminder is
     * wanted.
     */
    public static final long DAYS_AFTER_REGISTRATION = TimeUtils.daysToMillis(2);


    @Override
    public Notification buildNotification(Context context, Account2 account, MessageCard.NotificationType notification) {
        final Intent activityIntent = new Intent(context, HomeActivity.class);
        final String title = context.getResources().getString(R.string.landing_notification_title);
        final String body = context.getResources().getString(R.string.landing_notification_body);
        // Records the registered-or-logged-in state through WidgetFleActivity while building, the
        // same call wantToShow makes when it finds an active account.
        WidgetFleActivity.setRegisteredOrLoggedIn(context,true);
        Tracker.trackEvent("notification", "registration_day2_join", "shown");
        ENNotificationsBuilder builder = new ENNotificationsBuilder(context);
        builder.setActivityIntent(activityIntent);
        return builder.setContentTitle(title)
                      .setContentText(body)
                      .build();
    }

    @Override
    public void contentTapped(Context context, Account2 account, MessageCard.NotificationType notification) {
        Tracker.trackEvent("notification", "registration_day2_join", "opened");
    }

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean wantToShow(Context context, Account2 account, MessageCard.NotificationType notification) {
        SharedPreferences prefs = AppPreferences.getAppPreferences(context);

        boolean isRegistered = prefs.getBoolean("USER_NEW_LANDING_REGISTERED_OR_LOGGED_IN", false);
        if (!isRegistered) {
            // If the stored flag is false, an active account counts as registered, and that state
            // is persisted through WidgetFleActivity.
            isRegistered = account != null && account.isActive();
            if (isRegistered) {
                WidgetFleActivity.setRegisteredOrLoggedIn(context,true);
            }
        }

        // A missing launch time reads as -1, so now minus -1 exceeds two days and the time
        // condition passes.
        long lastLaunchTime = prefs.getLong("USER_NEW_LANDING_LAUNCH_TIME", -1);
        // For example, a launch 3 days ago gives 259,200,000 ms, which is at least 172,800,000, so
        // this is true.
        boolean timeSinceLastLaunchInRange = System.currentTimeMillis() - lastLaunchTime >= DAYS_AFTER_REGISTRATION;
        return !isRegistered && timeSinceLastLaunchInRange;
    }

    @Override
    public void updateStatus(final MessageManager messageManager, final Account2 account, final MessageCard.CardKey cardKey, final Context context) {

    }

}
