/*
 * Handles churn-reduction messages for subscriptions that are expiring or have expired. As a
 * trigger and notification handler it builds the expiring or downgrade notification for each tier,
 * tracks notification taps and dialog views, and sets message states to NOT_SHOWN once they stop
 * applying. Both wantToShow overloads return false, and the notification overload also cancels any
 * posted notification of that type. Static helpers work out days left, whether the post-expiry
 * window is over and which tier recently expired, and they read test preferences that can override
 * the real dates. A static flag lets callers suppress churn reduction for the current process.
 */
package com.evernote.messages.promo;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.evernote.AppPrefs;
import com.evernote.billing.RenewExpiredActivity;
import com.evernote.billing.RenewExpiringActivity;
import com.evernote.client.Account2;
import com.evernote.client.tracker.Tracker;
import com.evernote.messages.MessageCard;
import com.evernote.messages.MessageManager;
import com.evernote.messages.MessageTrigger;
import com.evernote.messages.NotificationHandler;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.AccountUtils;
import com.evernote.util.NotificationUtil;
import com.evernote.util.TimeUtils;
import com.evernote.util.ToastUtils;

import logging2.Logger2;

import app.image.ServiceLevel;

public class ChurnReductionProducer implements MessageTrigger, NotificationHandler {

    protected static final Logger2 LOGGER = Logger2.forClass(ChurnReductionProducer.class);
    /**
     * Inclusive upper bound on days left for a subscription to count as expiring in
     * subscriptionAboutToExpire.
     */
    private static final int EXPIRING_DAYS_LIMIT = 8;
    /**
     * Number of days after expiration during which an expired tier is still reported; see
     * isExpiredTimePeriodOver.
     */
    private static final int EXPIRED_DAYS_LIMIT = 7;

    /**
     * Intent used by showDialog; it is started at most once and then set back to null.
     */
    private Intent mIntent = null;

    @Override
    public boolean wantToShow(android.content.Context context, Account2 account, TriggerPoint triggerPoint) {
        // A null account is only logged; the result is false for any input.
        if (account == null) {
            LOGGER.debug("launchChurnReductionCarouselIfNeeded(): accountInfo is null", null);
        }

        return false;
    }

    @Override
    public boolean wantToShow(Context context, Account2 account, MessageCard.NotificationType notificationType) {
        // Not offered through the message manager: a notification of this type still posted is taken down.
        androidx.core.app.NotificationManagerCompat.from(context)
                .cancel(NotificationUtil.accountNotificationId(account, notificationType.getNotificationId()));
        return false;
    }

    @Override
    public Notification buildNotification(Context context, Account2 account, MessageCard.NotificationType notificationType) {
        // Expiring types get an expiring notification and expired types get a downgrade
        // notification for the matching tier; any other type gives null.
        switch (notificationType) {
            case PLUS_EXPIRING:
                return NotificationUtil.buildExpiringNotification(account, context, ServiceLevel.PLUS);
            case PREMIUM_EXPIRING:
                return NotificationUtil.buildExpiringNotification(account, context, ServiceLevel.PREMIUM);
            case PRO_EXPIRING:
                return NotificationUtil.buildExpiringNotification(account, context, ServiceLevel.PRO);
            case PLUS_EXPIRED:
                return NotificationUtil.buildDowngradeNotification(account, context, ServiceLevel.PLUS);
            case PREMIUM_EXPIRED:
                return NotificationUtil.buildDowngradeNotification(account, context, ServiceLevel.PREMIUM);
            case PRO_EXPIRED:
                return NotificationUtil.buildDowngradeNotification(account, context, ServiceLevel.PRO);
            default:
                return null;
        }
    }

    @Override
    public void contentTapped(Context context, Account2 account, MessageCard.NotificationType notificationType) {
        String event = null;
        // Types outside the six tier cases leave event null, and the tracker is still called with
        // that null label.
        switch (notificationType) {
            case PLUS_EXPIRING:
                event = "ctxt_plusChurn_notification_expiring";
                break;
            case PREMIUM_EXPIRING:
                event = "ctxt_premiumChurn_notification_expiring";
                break;
            case PRO_EXPIRING:
                event = "ctxt_professionalChurn_notification_expiring";
                break;
            case PLUS_EXPIRED:
                event = "ctxt_plusChurn_notification_expired";
                break;
            case PREMIUM_EXPIRED:
                event = "ctxt_premiumChurn_notification_expired";
                break;
            case PRO_EXPIRED:
                event = "ctxt_professionalChurn_notification_expired";
                break;
            default:
                break;
        }

        // account must be non-null here because its type selects the tracking category.
        Tracker.trackEvent(Tracker.getCategory(account.getAccountType()), "accepted_upsell", event);
    }

	@Override
    public boolean showDialog(Context context, Account2 account, MessageCard.CardShowContext.CardShowInfo cardShowInfo) {
		if (account == null) {
			LOGGER.debug("showDialog(): accountInfo is null", null);
			return false;
		}

		// The stored intent is started first; the rest of the block only works out a tracking
		// label for it.
		if (mIntent != null) {
			context.startActivity(mIntent);

			/* Look for the class name to determine which intent this is, then look for the extra to
			extract out the Service Level. If its either of the two expected activities, get the correct offer code. */

			String ctx = null;
			// The tier is read only when the intent names a component and carries the
			// service-level extra; if the extra is missing, the value falls back to PREMIUM.
			if (mIntent.getComponent() != null &&
					(mIntent.hasExtra("EXTRA_SERVICE_LEVEL") ||
							mIntent.hasExtra("EXTRA_SERVICE_LEVEL"))) {

				String className = mIntent.getComponent().getClassName();
				// The class name is matched by suffix against the two renewal activities. For
				// example, an intent for RenewExpiredActivity with PLUS in the extra tracks that
				// activity's offer code for PLUS, while any other activity leaves ctx null so
				// nothing is tracked.
				if (className != null && className.endsWith(RenewExpiredActivity.class.getName())) {
					ctx = RenewExpiredActivity.getOfferCode(ServiceLevel.findByValue(
							mIntent.getIntExtra("EXTRA_SERVICE_LEVEL", ServiceLevel.PREMIUM.getValue())));
				} else if (className != null && className.endsWith(RenewExpiringActivity.class.getName())) {
					ctx = RenewExpiringActivity.getOfferCode(ServiceLevel.findByValue(
							mIntent.getIntExtra("EXTRA_SERVICE_LEVEL", ServiceLevel.PREMIUM.getValue())));
				}
			}
			if (ctx != null) Tracker.trackEvent(Tracker.getCategory(account.getAccountType()), "saw_upsell", ctx);
			// Clearing the intent means each intent is shown once; the next call returns false.
			mIntent = null;
			return true;
		}

        return false;
    }

    @Override
    public void updateStatus(MessageManager messageManager, Account2 account, MessageCard.CardKey cardKey, Context context) {
        if (account == null) {
            return;
        }

        // Only notification keys are handled; other card keys are left unchanged.
        if (cardKey instanceof MessageCard.NotificationType) {
            final MessageCard.NotificationType notificationType = (MessageCard.NotificationType) cardKey;
            // An expired notification is switched off once the user is paying again.
            if ((notificationType == MessageCard.NotificationType.PLUS_EXPIRED ||
                    notificationType == MessageCard.NotificationType.PREMIUM_EXPIRED ||
                    notificationType == MessageCard.NotificationType.PRO_EXPIRED) && account.getAccountInfo().isPayingUser()) {

                messageManager.setMessageState(cardKey, MessageCard.CardState.NOT_SHOWN, false);
            } else {
                // turn off expiring notifications that no longer apply
                if (notificationType == MessageCard.NotificationType.PLUS_EXPIRING ||
                        notificationType == MessageCard.NotificationType.PREMIUM_EXPIRING ||
                        notificationType == MessageCard.NotificationType.PRO_EXPIRING) {
                    // An expiring notification is kept only while the user pays and their tier is
                    // within EXPIRING_DAYS_LIMIT days of running out. subscriptionAboutToExpire
                    // checks the account manager's current account, not the account passed here.
                    if (!(account.getAccountInfo().isPayingUser() && subscriptionAboutToExpire(account.getAccountInfo().getServiceLevel()))) {
                        messageManager.setMessageState(cardKey, MessageCard.CardState.NOT_SHOWN, false);
                    }
                }
            }
        }
    }


    /**
     * Determines whether the subscription of the given service level is about to expire
     *
     * @param serviceLevel PLUS, Premium or Pro
     * @return false if the account is inactive, the service level is not the same or
     * the subscription is not within EXPIRING_DAYS_LIMIT days to expire
     */
    public static boolean subscriptionAboutToExpire(ServiceLevel serviceLevel) {
        // Reads the current account from the account manager rather than taking one as a
        // parameter.
        final Account2 currentAccount = AccountUtils.accountManager().getCurrentAccount();

        if (!currentAccount.isActive()) {
            return false;
        }

        if (currentAccount.getAccountInfo().getServiceLevel() != serviceLevel) {
            return false;
        }

        // A recurring premium subscription never counts as expiring.
        if (currentAccount.getAccountInfo().isPremiumRecurring()) {
            return false;
        }

        int numDaysLeft = daysLeftOfSubscription(currentAccount);
        String fakePremiumExpiring = AppPrefs.TestPrefs.fakePremiumExpiring.getValue();

        // Needs either a real expiration date above zero or a test override. For example, 5 days
        // left gives true, 9 gives false, and -1 (already ended) gives false.
        if ((currentAccount.getAccountInfo().getSubscriptionExpirationDate() > 0) ||
                !TextUtils.isEmpty(fakePremiumExpiring)) {
            return numDaysLeft <= EXPIRING_DAYS_LIMIT && numDaysLeft >= 0;
        }
        return false;
    }

    /**
     * Finds out whether EXPIRED_DAYS_LIMIT days have passed since the subscription expired
     *
     * @return true if there was no expiration or the period is over, false otherwise
     */
    public static boolean isExpiredTimePeriodOver(Account2 account) {
        long timeOfExpiration = account.getAccountInfo().getSubscriptionExpirationDate();
        // -1 means no expiration date is recorded, which counts as over.
        if (timeOfExpiration == -1) {
            return true;
        }

        final long churnReductionExpireTime = TimeUtils.daysToMillis(EXPIRED_DAYS_LIMIT);
        long currentTime = System.currentTimeMillis();

        // An expiration still in the future also counts as over, so only the span from expiry to
        // EXPIRED_DAYS_LIMIT days later returns false.
        if (currentTime < timeOfExpiration) {
            return true;
        }

        // For example, an expiry 3 days ago gives 3 days < 7 days and returns false; 7 or more
        // days returns true.
        return currentTime - timeOfExpiration >= churnReductionExpireTime;

    }

    /**
     * Determines the service level of a recently expired subscription
     *
     * @param account Account
     * @return the previous service level, or null if there is none to report
     */
    public static ServiceLevel getExpiredSubscriptionLevel(@NonNull Account2 account) {

        if (account.getAccountInfo().isPremiumStatusNone()) {
            return null;
        }

        // Test override: parseInt throws NumberFormatException if the preference is not an
        // integer. 0 forces PLUS, 1 forces PREMIUM, and any other number falls through to the real
        // check.
        final int setExpired = Integer.parseInt(AppPrefs.TestPrefs.setSubscriptionExpired.getValue());
        switch (setExpired) {
            case 0: { //PLUS
                return ServiceLevel.PLUS;
            }
            case 1: { //PREMIUM
                return ServiceLevel.PREMIUM;
            }
            default:
                break;
        }

        // With no recorded expiration, or once the window is over, there is no recent tier to
        // report; otherwise the previous tier is returned.
        if (account.getAccountInfo().getSubscriptionExpirationDate() == -1 || isExpiredTimePeriodOver(account)) {
            return null;
        }

        ServiceLevel expiredSubscriptionLevel = account.getAccountInfo().getPreviousServiceLevel();
        LOGGER.debug("subscription has expired. Previous service level = "
                + expiredSubscriptionLevel.name(), null);

        return expiredSubscriptionLevel;
    }

    /**
     * Calculates the number of days left for the subscription.
     *
     * @param account Account
     * @return number of days, or -1 if the subscription has ended
     */
    public static int daysLeftOfSubscription(Account2 account) {
        String fakePremiumExpiring = AppPrefs.TestPrefs.fakePremiumExpiring.getValue();
        // Test override: every non-digit is stripped before parsing, so "d5" gives 5. A value with
        // no digits fails to parse, shows a toast and falls back to the real date.
        if (!TextUtils.isEmpty(fakePremiumExpiring)) {
            try {
                int daysLeft = Integer.parseInt(fakePremiumExpiring.replaceAll("[^0-9]", ""));
                return daysLeft;
            } catch (Throwable ex) {
                ToastUtils.show("Tester didn't input a valid number", Toast.LENGTH_SHORT);
            }
        }

        long currTime = System.currentTimeMillis();
        long remainingTime = account.getAccountInfo().getSubscriptionExpirationDate() - currTime;
        // Zero or negative remaining time gives -1; otherwise the milliseconds are converted to
        // days by TimeUtils.millisToDays.
        return remainingTime > 0 ? (int) TimeUtils.millisToDays(remainingTime) : -1;
    }

    /**
     * Static and held only in memory, so it applies to the whole process until reset. It is
     * written by dontShowChurnReductionForThisSession and read, inverted, by
     * shouldShowChurnReductionForThisSession.
     */
    private static boolean sDontShowChurnReduction = false;

    /**
     * Use this method to explicitly disallow churn reduction to popup for this app session.
     *
     * @param dontShowChurnReduction boolean
     */
    public static void dontShowChurnReductionForThisSession(boolean dontShowChurnReduction) {
        sDontShowChurnReduction = dontShowChurnReduction;
    }

    /**
     * Determines whether churn reduction may be shown in this app session.
     *
     * @return boolean
     */
    public static boolean shouldShowChurnReductionForThisSession() {
        return !sDontShowChurnReduction;
    }
}
