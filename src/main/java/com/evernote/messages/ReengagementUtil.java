/*
 * Decides whether to post the day-7 re-engagement notification, builds it, and handles a tap on
 * it; no other notification type gets a result here. wantToShow requires an active, non-existing
 * account and checks the time since login and the time since the last launch. It then vetoes the
 * notification when unused promos exist but JalriDex blocks native promos. buildNotification and
 * contentTapped both branch on unused promos. With promos, the text advertises the promotion and a
 * tap opens PromoEducationActivity. Without them, the text points to the camera, and both the
 * notification and the tap open camera capture. Each branch records tracker events when the
 * notification is scheduled and when it is opened.
 */
package com.evernote.messages;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.evernote.AppPrefs;
import com.evernote.android.multishotcamera.magic.MagicIntent;
import com.evernote.client.Account2;
import com.evernote.client.tracker.Tracker;
import com.evernote.engine.oem.JalriDex;
import com.evernote.notifications.ENNotificationsBuilder;
import com.evernote.ui.landing.PromoEducationActivity;
import com.evernote.util.AccountUtils;
import com.evernote.util.CollectionUtil;
import com.evernote.util.DiagnosticReport;
import com.evernote.util.PhasedRollout;
import com.evernote.util.PromoCodeManager;
import com.evernote.util.TimeUtils;
import com.obnevio.R;
import logging2.Logger2;

import java.util.List;

public class ReengagementUtil implements NotificationHandler {

  protected static final Logger2 LOGGER = Logger2.forClass(ReengagementUtil.class);
  /**
   * Seven days in milliseconds. wantToShow needs strictly more than this since login, so exactly 7
   * days is not enough.
   */
  public static final long DAYS_AFTER_REGISTRATION = TimeUtils.daysToMillis(7);
  /**
   * Read once at class load; it only gates debug logging.
   */
  private static final boolean DEBUG = AccountUtils.features().isInternalBuild();

  /**
   * This handler has no status to update, so the method is empty.
   */
  @Override
  public void updateStatus(MessageManager messageManager, Account2 account, MessageCard.CardKey cardKey,
                           final Context context) {

  }

  @Override
  public Notification buildNotification(Context context, Account2 account, MessageCard.NotificationType notificationType) {
    // A null type is logged and yields no notification; any type other than DAY_7_REENGAGEMENT
    // also returns null further down.
    if (notificationType == null) {
      LOGGER.error("buildNotification - notification is null; returning null", null);
      return null;
    }

    LOGGER.debug("buildNotification - called for notification = " + notificationType.name(), null);

    if (notificationType == MessageCard.NotificationType.DAY_7_REENGAGEMENT) {
      // On the promo branch, intent stays null, so no activity intent is set on the builder.
      Intent intent = null;
      final String title;
      final String body;
      final List<PromoCodeManager.Promo> unusedPromos = PromoCodeManager.getInstance(context).getUnusedPromos(account);
      if (!CollectionUtil.isCollectionEmpty(unusedPromos)) {
        // Only the first unused promo decides between the Plus wording and the generic promotion
        // wording.
        if (unusedPromos.get(0).isPlus()) {
          title = context.getString(R.string.reengage_notification_promotion_plus_title);
          body = context.getString(R.string.reengage_notification_promotion_plus_message);
        } else {
          title = context.getString(R.string.reengage_notification_promotion_title);
          body = context.getString(R.string.reengage_notification_promotion_message);
        }

        Tracker.trackEvent("notification", "notification_premium", "scheduled");
      } else {
        title = context.getString(R.string.reengage_notification_camera_title);
        body = context.getString(R.string.reengage_notification_camera_message);

        // Camera intent that forces a new note and asks for location permission when GPS or
        // network use is enabled in prefs; the account is then put into the intent.
        intent = new MagicIntent.Builder()
            .setAskForLocationPermission(AppPrefs.gpsAndOrNetworkUseEnabled.getValue())
            .setForceStartNewNoteIntent(true)
            .build()
            .createIntent(context);
        AccountUtils.accountManager().putAccountInIntent(intent, account);

        Tracker.trackEvent("notification", "notification_camera", "scheduled");
      }

      if (intent != null) {
        // FLAG_ACTIVITY_NEW_TASK lets the intent start an activity from a context that is not an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      }

      ENNotificationsBuilder builder = new ENNotificationsBuilder(context);
      if (intent != null) {
        builder.setActivityIntent(intent);
      }
      return builder
          .setContentTitle(title)
          .setContentText(body)
          .build();
    }

    LOGGER.warn("buildNotification - returning null for notification = " + notificationType.name(), null);
    return null;
  }

  @Override
  public boolean wantToShow(Context context, Account2 account, MessageCard.NotificationType notification) {
    boolean eligibleToShow = false;

    if (notification == MessageCard.NotificationType.DAY_7_REENGAGEMENT) {
      // A null or inactive account, or an existing user, never gets this notification.
      if (account == null || !account.isActive()) {
        if (DEBUG) {
          LOGGER.debug("wantToShow - not logged in; returning false", null);
        }

        return false;
      } else if (account.getAccountInfo().isExistingUser()) {
        DiagnosticReport.logIfVerbose(LOGGER, "User is an existing user, skip notifications");
        return false;
      }

      final long now = System.currentTimeMillis();
      final long lastLaunch = AppPrefs.lastLaunchTime.getValue();
      final long timeSinceLogin = now - account.getAccountInfo().getLoginDate();

      if (DEBUG) {
        LOGGER.debug("wantToShow - now = " + now + "; lastLaunch = " + lastLaunch + "; timeSinceLogin = " + timeSinceLogin, null);
      }

      // Two windows apply. Between 7 and 10 days after login, the notification fires when the last
      // launch is more than 3 days old: with login 8 days ago and last launch 4 days ago,
      // lastLaunch < now minus 3 days, so the result is true. From 10 days on, it also needs
      // phased-rollout eligibility and a last launch more than 14 days old.
      if (timeSinceLogin > DAYS_AFTER_REGISTRATION) {
        // Eligible only when the last launch is older than the period
        if (timeSinceLogin < TimeUtils.daysToMillis(10)) {
          final long expirationPeriod = now - TimeUtils.daysToMillis(3);
          if (lastLaunch < expirationPeriod) {
            eligibleToShow = true;
            if (DEBUG) {
              LOGGER.debug("wantToShow - launched within the past 3 days; setting eligibleToShow to true", null);
            }
          } else {
            eligibleToShow = false;
            if (DEBUG) {
              LOGGER.debug("wantToShow - last launch greater than 3 days ago", null);
            }
          }
        } else if (PhasedRollout.DAY_7_REENGAGEMENT.eligibleToProceed(context, account)) {
          final long expirationPeriod = now - TimeUtils.daysToMillis(14);
          if (lastLaunch < expirationPeriod) {
            eligibleToShow = true;
            if (DEBUG) {
              LOGGER.debug("wantToShow - launched within the past 14 days; setting eligibleToShow to true", null);
            }
          } else {
            eligibleToShow = false;
            if (DEBUG) {
              LOGGER.debug("wantToShow - was eligible to proeed past phased rollout, but last launch more than 14 days ago", null);
            }
          }
        } else {
          // From 10 days on without rollout eligibility, eligibleToShow stays false.
          if (DEBUG) {
            LOGGER.debug("wantToShow - no matches on either if branches within DAYS_AFTER_REGISTRATION if block", null);
          }
        }
      } else {
        eligibleToShow = false;
        if (DEBUG) {
          LOGGER.debug("wantToShow - timeSinceLogin is not greater than DAYS_AFTER_REGISTRATION", null);
        }
      }
    }

    if (eligibleToShow) {
      // The unused promos are read again. When some exist and JalriDex blocks native promos, the
      // notification is suppressed, because buildNotification would use the promo wording.
      final List<PromoCodeManager.Promo> unusedPromos = PromoCodeManager.getInstance(context).getUnusedPromos(account);
      if (!CollectionUtil.isCollectionEmpty(unusedPromos) && JalriDex.getInstance().isNativePromoBlocked()) {
        eligibleToShow = false;

        if (DEBUG) {
          LOGGER.debug("wantToShow - JalriDex is blocking native; setting eligibleToShow to false", null);
        }
      }
    }

    if (DEBUG) {
      LOGGER.debug("wantToShow - eligibleToShow = " + eligibleToShow, null);
    }

    return eligibleToShow;
  }

  @Override
  public void contentTapped(final Context context, Account2 account, MessageCard.NotificationType notificationType) {
    // Taps on any other type do nothing.
    if (notificationType == MessageCard.NotificationType.DAY_7_REENGAGEMENT) {
      final List<PromoCodeManager.Promo> unusedPromos = PromoCodeManager.getInstance(context).getUnusedPromos(account);
      // Uses the same promo check as buildNotification, evaluated again at tap time, so the
      // destination follows the current promo list.
      if (!CollectionUtil.isCollectionEmpty(unusedPromos)) {
        Tracker.trackEvent("notification", "notification_premium", "opened");

        Intent intent = new Intent(context, PromoEducationActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
      } else {
        Tracker.trackEvent("notification", "notification_camera", "opened");

        // The camera snapshot action is started 300 ms later on the main looper, with NEW_TASK
        // because context need not be an activity.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
          @Override
          public void run() {
            Intent intent = new Intent("com.obnevio.action.NEW_PAGE_CAMERA_SNAPSHOT");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
          }
        }, 300);
      }
    }
  }
}
