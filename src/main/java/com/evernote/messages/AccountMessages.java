/*
 * Supplies the account-related message cards: quota warnings, plan expiry renewals, the pin lock
 * tutorial, notebook sharing notices, bundle deal activation, the quick note notification prompt
 * and set-password. wantToShow and updateStatus decide whether a card type applies to the account,
 * reading quota figures through QuotaInfo and card state and counts through MessageManager.
 * getTitle, getBody and getIcon give the card's content. getCardActions returns a CardSource whose
 * size is the button count, getCardId the label for each position and isAvailable the work a tap
 * does. shown and dismissed send tracking events keyed by card type.
 */
package com.evernote.messages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;

import com.evernote.AppPrefs;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.client.Account2;
import com.evernote.client.tracker.Tracker;
import com.evernote.engine.oem.JalriDex;
import com.evernote.messages.MessageCard.CardType;
import com.evernote.ui.NewTierCarouselActivity;
import com.evernote.ui.UserSetupActivity;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.helper.QuotaInfo;
import com.evernote.ui.helper.IntentBuilder;
import com.evernote.ui.pinlock.PinLockActivity;
import com.evernote.ui.pinlock.PinLockHelper;
import com.evernote.util.BillingCycleUtil;
import com.evernote.util.NotificationUtil;
import com.evernote.util.OfferTracker;
import com.evernote.util.PromoCodeManager;
import com.evernote.util.PromoUtil;
import com.evernote.util.TimeUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.R;

import app.component.ComponentResolver;
import logging2.Logger2;
import paywall.PayWallDiscountHelper;
import app.image.ServiceLevel;

import java.util.ArrayList;

public class AccountMessages
        implements CardProducer {

    protected final static Logger2 LOGGER = Logger2.forClass(AccountMessages.class);

    /**
     * Builds a fresh anonymous CardSource for each call, capturing the activity, account and card
     * type. Each isAvailable runs the action for the tapped position and returns a flag; card
     * types whose state should change on a tap set it through MessageManager themselves. Any card
     * type not listed gets null.
     */
    @Override
    public CardViewCreator.CardSource getCardActions(final Activity activity, final Account2 account, final CardType cardType) {
        switch (cardType) {

            // All four quota card types share one single-button source. cardType is still read
            // inside it to pick the label and the event name.
            case QUOTA_REACHED_BASIC:
            case QUOTA_REACHED_PLUS:
            case NEAR_QUOTA_BASIC:
            case NEAR_QUOTA_PLUS:
                return new CardViewCreator.CardSource() {

                    @Override
                    public String getCardId(int position) {
                        switch (position) {

                            case 0: {
                                // Only the over-quota cards may replace the label with the quota
                                // paywall discount text. An empty or null discount falls back to
                                // the plain upgrade label, and near-quota cards always use that
                                // plain label.
                                if (cardType == CardType.QUOTA_REACHED_BASIC || cardType == CardType.QUOTA_REACHED_PLUS) {
                                    String promo = PayWallDiscountHelper.getDiscountText("paywall_discount_quota");
                                    if (!TextUtils.isEmpty(promo)) {
                                        return promo;
                                    }
                                }
                                return activity.getString(R.string.upgrade_account);
                            }
                            default: {
                                return null;
                            }
                        }
                    }

                    @Override
                    public int size() {
                        return 1;
                    }

                    @Override
                    public boolean isAvailable(int position) {
                        switch (position) {
                            case 0: {
                                String eventName;
                                // Near-quota cards report the over-75 event and over-quota cards
                                // the exceeded event. The same name goes to Tracker, OfferTracker
                                // and the carousel intent, so all three agree on where the upsell
                                // came from.
                                if (cardType == CardType.NEAR_QUOTA_BASIC || cardType == CardType.NEAR_QUOTA_PLUS) {
                                     eventName = "ctxt_nearquota_card_over75";
                                } else {
                                    eventName = "ctxt_overquota_card_exceeded";
                                }
                                Tracker.trackEvent(Tracker.getCategory(account.getAccountType()), "accepted_upsell", eventName);
                                OfferTracker.track(activity, "acctInfoMainPanelQuota", eventName);
                                Intent intent = com.clj.fastble.utils.EvernoteUtils.buildTierCarouselIntent(account, activity, ServiceLevel.PREMIUM, eventName);
                                // Opens the carousel on PREMIUM with the quota feature
                                // highlighted.
                                NewTierCarouselActivity.addHighlightedFeatureToIntent(intent, "QUOTA_LEVEL");
                                activity.startActivity(intent);
                                // Returns false and leaves the card state unchanged, so tapping
                                // upgrade does not dismiss the quota card.
                                return false;
                            }
                            default: {
                                return false;
                            }
                        }
                    }
                };

            // Two buttons. Position 0 is OK, and every other position, in practice 1, gets the
            // learn-more label through the default branch.
            case NEAR_QUOTA_PREMIUM:
                return new CardViewCreator.CardSource() {

                    @Override
                    public String getCardId(int position) {
                        switch (position) {
                            case 0: {
                                return activity.getString(R.string.ok);
                            }
                            default: {
                                return activity.getString(R.string.learn_more);
                            }
                        }
                    }

                    @Override
                    public int size() {
                        return 2;
                    }

                    @Override
                    public boolean isAvailable(int position) {
                        switch (position) {
                            case 0: {
                                // OK marks the card USER_DISMISSED and returns true.
                                MessageManager.getInstance().setMessageState(cardType, MessageCard.CardState.USER_DISMISSED, false);
                                return true;
                            }
                            // There is no return or break here, so after tracking and starting the
                            // premium carousel this case falls through to default and returns
                            // false, leaving the card state as it was.
                            case 1: {
                                Tracker.trackEvent("upgrade_premium", "accepted_upsell", "ctxt_nearquota_card_premium");
                                activity.startActivity(com.clj.fastble.utils.EvernoteUtils.buildTierCarouselIntent(account, activity, ServiceLevel.PREMIUM, "ctxt_nearquota_card_premium"));
                            }
                            default: {
                                return false;
                            }
                        }
                    }
                };
            case PRO_EXPIRED:
            case PRO_ABOUT_TO_EXPIRE:
                return new CardViewCreator.CardSource() {

                    @Override
                    public String getCardId(int position) {
                        // Only position 0 has a label; any other position yields null.
                        switch (position) {
                            case 0: {
                                return activity.getString(R.string.renew_pro);
                            }
                        }
                        return null;
                    }

                    @Override
                    public int size() {
                        return 1;
                    }

                    @Override
                    public boolean isAvailable(int position) {
                        switch (position) {
                            case 0: {
                                String eventName;
                                // The event name depends on whether the plan is about to expire or
                                // has expired.
                                if (cardType == CardType.PRO_ABOUT_TO_EXPIRE) {
                                    eventName = "ctxt_proChurn_card_expiring";
                                } else {
                                    eventName = "ctxt_proChurn_card_expired";
                                }
                                // Unlike the premium and plus renewals, no service level is passed
                                // to the carousel here.
                                Intent intent = com.clj.fastble.utils.EvernoteUtils.buildTierCarouselIntent(account, activity, null, eventName);
                                activity.startActivity(intent);
                                Tracker.trackEvent(Tracker.getCategory(account.getAccountType()), "accepted_upsell", eventName);
                            }
                        }
                        // Runs for every position, so a tap on any button marks the card COMPLETE
                        // and returns true, even where no carousel was started.
                        MessageManager.getInstance().setMessageState(cardType, MessageCard.CardState.COMPLETE, false);
                        return true;
                    }
                };
            case PREMIUM_ABOUT_TO_EXPIRE:
            case PREMIUM_EXPIRED:
                return new CardViewCreator.CardSource() {

                    @Override
                    public String getCardId(int position) {
                        switch (position) {
                            case 0: {
                                return activity.getString(R.string.renew_premium);
                            }
                        }
                        return null;
                    }

                    @Override
                    public int size() {
                        return 1;
                    }

                    @Override
                    public boolean isAvailable(int position) {
                        switch (position) {
                            case 0: {
                                String eventName;
                                // Same flow as the pro renewal, but the carousel opens on PREMIUM.
                                if (cardType == CardType.PREMIUM_ABOUT_TO_EXPIRE) {
                                    eventName = "ctxt_premiumChurn_card_expiring";
                                } else {
                                    eventName = "ctxt_premiumChurn_card_expired";
                                }
                                Intent intent = com.clj.fastble.utils.EvernoteUtils.buildTierCarouselIntent(account, activity, ServiceLevel.PREMIUM, eventName);
                                activity.startActivity(intent);
                                Tracker.trackEvent(Tracker.getCategory(account.getAccountType()), "accepted_upsell", eventName);
                            }
                        }
                        MessageManager.getInstance().setMessageState(cardType, MessageCard.CardState.COMPLETE, false);
                        return true;
                    }
                };
            case PLUS_EXPIRED:
            case PLUS_ABOUT_TO_EXPIRE:
                return new CardViewCreator.CardSource() {

                    @Override
                    public String getCardId(int position) {
                        switch (position) {
                            case 0: {
                                return activity.getString(R.string.renew_plus);
                            }
                            case 1: {
                                // The second button reads explore-premium once Plus has expired
                                // and upgrade-to-premium while it is still running.
                                return activity.getString((cardType == CardType.PLUS_EXPIRED) ?
                                        R.string.explore_premium : R.string.upgrade_to_premium);
                            }
                        }
                        return null;
                    }

                    @Override
                    public int size() {
                        return 2;
                    }

                    @Override
                    public boolean isAvailable(int position) {
                        // This handler does not switch on position. Every tap completes the card
                        // and tracks the same event, and only the carousel's service level
                        // differs.
                        String eventName;
                        if (cardType == CardType.PLUS_ABOUT_TO_EXPIRE) {
                            eventName = "ctxt_plusChurn_card_expiring";
                        } else {
                            eventName = "ctxt_plusChurn_card_expired";
                        }
                        // Position 0, renew Plus, opens the carousel on PLUS; position 1, or any
                        // other value, opens it on PREMIUM.
                        ServiceLevel serviceLevel = (position == 0) ? ServiceLevel.PLUS : ServiceLevel.PREMIUM;
                        Intent intent = com.clj.fastble.utils.EvernoteUtils.buildTierCarouselIntent(account, activity, serviceLevel, eventName);
                        activity.startActivity(intent);
                        MessageManager.getInstance().setMessageState(cardType, MessageCard.CardState.COMPLETE, false);
                        Tracker.trackEvent(Tracker.getCategory(account.getAccountType()), "accepted_upsell", eventName);
                        return true;
                    }
                };
            case TUTORIAL_PIN_LOCK:
                return new CardViewCreator.CardSource() {

                    @Override
                    public String getCardId(int position) {
                        switch (position) {
                            case 0: {
                                return activity.getString(R.string.card_pinlock_paying_user_action);
                            }
                        }

                        return null;
                    }

                    @Override
                    public int size() {
                        return 1;
                    }

                    @Override
                    public boolean isAvailable(int position) {
                        // If a PIN already exists, the user is only told so with a toast, and no
                        // lock screen opens. Both paths return true.
                        if (PinLockHelper.isPinSet(activity)) {
                            ToastUtils.show(R.string.pin_lock_already_set);
                            return true;
                        }

                        IntentBuilder intentBuilder = new IntentBuilder(PinLockActivity.class);
                        intentBuilder.putSerializableExtra("MODE", 2);
                        intentBuilder.start(activity);
                        return true;
                    }
                };
            case PUBLISH_BUSINESS_NOTEBOOK:
            case SHARE_BUSINESS_NOTEBOOK:
            case SHARE_NOTEBOOK:
            case SHARE_NOTEBOOK_INVITE:
                return new CardViewCreator.CardSource() {

                    // The sharing cards all use one got-it button, whatever the position.
                    @Override
                    public String getCardId(int position) {
                        return activity.getString(R.string.got_it);
                    }

                    @Override
                    public int size() {
                        return 1;
                    }

                    @Override
                    public boolean isAvailable(int position) {
                        // Any tap marks the card USER_DISMISSED.
                        MessageManager.getInstance().setMessageState(cardType, MessageCard.CardState.USER_DISMISSED, false);
                        return true;
                    }
                };
            case ACTIVATE_BUNDLE_DEAL:
                return new CardViewCreator.CardSource() {

                    @Override
                    public String getCardId(int position) {
                        switch (position) {
                            case 0:
                                final Resources resources = activity.getResources();
                                // The label follows the first unused promo: points promos get the
                                // get-points label and all others the activate label. With no
                                // unused promos it shows the unknown string rather than indexing
                                // an empty list.
                                final ArrayList<PromoCodeManager.Promo> deals = (ArrayList<PromoCodeManager.Promo>) PromoCodeManager.getInstance(activity).getUnusedPromos(account);

                                if (deals.size() == 0) {
                                    return resources.getString(R.string.unknown);
                                }

                                PromoCodeManager.Promo promo = deals.get(0);
                                if (promo.hasPoints()) {
                                    return activity.getString(R.string.get_points);
                                } else {
                                    return activity.getString(R.string.activate);
                                }
                            default:
                                return null;
                        }
                    }

                    @Override
                    public int size() {
                        return 1;
                    }

                    @Override
                    public boolean isAvailable(int position) {
                        // Promos are fetched again at tap time, so the action always uses the
                        // current first unused promo. If none remain it returns true without
                        // launching anything.
                        final ArrayList<PromoCodeManager.Promo> deals = (ArrayList<PromoCodeManager.Promo>) PromoCodeManager.getInstance(activity).getUnusedPromos(account);
                        if (deals.size() == 0) {
                            return true;
                        }

                        PromoCodeManager.Promo promo = deals.get(0);
                        PromoUtil.launchPromoIntent(activity, promo);

                        // keep the card around if more promos are available for activation
                        if (deals.size() > 1) {
                            MessageManager.getInstance().setMessageState(CardType.ACTIVATE_BUNDLE_DEAL, MessageCard.CardState.SHOWN, false);
                        }

                        // Returns false whether or not more promos remain. Only the state reset
                        // above keeps the card showing for the next promo.
                        return false;
                    }
                };
            case QUICK_NOTE_NOTIFICATION_CARD:
                return new CardViewCreator.CardSource() {

                    @Override
                    public String getCardId(int position) {
                        switch (position) {
                            case 0:
                                return activity.getString(R.string.notifications_widget_card_turn_on);
                            default:
                                return null;
                        }
                    }

                    @Override
                    public int size() {
                        int notificationState = NotificationUtil.NONE;
                        // The button count is 1 while the quick note notification preference is
                        // off and 0 once it is on, so the turn-on button disappears after it has
                        // been used.
                        return !AppPrefs.quickNoteNotification.getValue() ? 1 : 0;
                    }

                    @Override
                    public boolean isAvailable(int position) {
                        // Only position 0 tracks the event and turns the notification on; every
                        // position returns true.
                        if (position == 0) {
                            Tracker.trackEvent("card_intro", "notification_quick_note_widget", "turned_on", 0);
                            NotificationUtil.setQuickNoteNotification(activity, true);
                        }
                        return true;
                    }
                };
            case SET_PASSWORD:
                return new CardViewCreator.CardSource() {

                    @Override
                    public String getCardId(int position) {
                        switch (position) {
                            case 0: {
                                return activity.getString(R.string.set_password);
                            }
                        }

                        return null;
                    }

                    @Override
                    public int size() {
                        return 1;
                    }

                    @Override
                    public boolean isAvailable(int position) {
                        // Position 0 opens UserSetupActivity. The return is false, so the tap
                        // changes no card state here.
                        if (position == 0) {
                            Intent intent = new Intent(activity, UserSetupActivity.class);
                            activity.startActivity(intent);
                        }
                        return false;
                    }
                };
            default:
                return null;
        }
    }

    /**
     * Recomputes whether certain card types are enabled from the account's current quota and
     * state, and does nothing for a null account. Card keys that are not CardType, and card types
     * not listed, are left alone.
     */
    @Override
    public void updateStatus(MessageManager messageManager, final Account2 account, final MessageCard.CardKey cardKey, Context context) {
        if (account == null) {
            return;
        }
        final QuotaInfo quotaInfo = QuotaInfo.of(account.getAccountInfo());
        final long now = System.currentTimeMillis();
        // Whole days until the quota period ends, with integer division dropping the fraction: an
        // end time 10.6 days ahead gives 10. A non-positive endTime gives 0. An end time less than
        // a day in the past also truncates to 0, and the days-left checks below do not exclude 0.
        final int daysLeft = quotaInfo.endTime > 0 ? (int) ((quotaInfo.endTime - now) / TimeUtils.daysToMillis(1)) : 0;

        if (cardKey instanceof CardType) {
            CardType cardType = (CardType) cardKey;

            MessageCard.CardState state = messageManager.getMessageState(cardKey);
            switch (cardType) {
                case SET_PASSWORD:
                    // A completed set-password card is reset to NOT_SHOWN while the account still
                    // has a one-click set-password URL, so it can appear again.
                    if (state == MessageCard.CardState.COMPLETE && account.getAccountInfo().getOneClickSetPasswordUrl() != null) {
                        messageManager.setMessageState(cardKey, MessageCard.CardState.NOT_SHOWN, false);
                    }
                    break;
                case TUTORIAL_PIN_LOCK:
                    refreshPinLockCard(messageManager, cardType, context);
                    break;
                case ACTIVATE_BUNDLE_DEAL: {
                    // Checks run in order. A COMPLETE card, a dismissed card whose count has
                    // reached the type's maximum, or a business account leaves the state
                    // untouched.
                    if (state == MessageCard.CardState.COMPLETE) {
                        LOGGER.debug("updateStatus/ABD - state is COMPLETE; aborting", null);
                        return;
                    }
                    if ((state == MessageCard.CardState.DISMISSED || state == MessageCard.CardState.USER_DISMISSED) && messageManager.getMessageCount(cardKey) == cardType.getMaxCount()) {
                        LOGGER.debug("updateStatus/ABD - other conditions not met; aborting", null);
                        return;
                    }
                    if (account.getAccountInfo().isBusinessUser()) {
                        LOGGER.debug("updateStatus/ABD - business user; aborting", null);
                        return;
                    }
                    boolean unused = PromoCodeManager.getInstance(context).hasUnusedVerifiedApplicablePromo(account);
                    if (unused) {
                        // When JalriDex blocks native promos, the switch is left without enabling
                        // the card. An enabled state set earlier is not cleared.
                        if (JalriDex.getInstance().isNativePromoBlocked()) {
                            LOGGER.debug("updateStatus/ABD - block card returned true", null);
                            break;
                        }
                        LOGGER.debug("updateStatus/ABD - setting message to enabled", null);
                        // unused is true here, so this only ever enables the card. With no unused
                        // promo the else branch leaves the state unchanged rather than disabling
                        // it.
                        MessageManager.setMessageStateEnabled(cardKey, unused);
                    } else {
                        LOGGER.debug("updateStatus/ABD - boolean is false so no work to do", null);
                    }

                    break;
                }
                case NEAR_QUOTA_BASIC:
                case NEAR_QUOTA_PLUS:
                case QUOTA_REACHED_BASIC:
                case QUOTA_REACHED_PLUS: {
                    // Each quota card first drops out for accounts it does not target, then is
                    // enabled by days left and usage. For example, QUOTA_REACHED_BASIC with 20
                    // days left at 98% is enabled; with 40 days left, or at 96%, it is disabled.
                    if (cardType == CardType.QUOTA_REACHED_BASIC) {
                        // The basic over-quota card is disabled for Plus or higher accounts.
                        if (account.getAccountInfo().isPlusOrHigher()) {
                            MessageManager.setMessageStateEnabled(cardKey, false);
                            return;
                        }
                        // enabled while the quota period ends within 31 days and at least 97% is used
                        MessageManager.setMessageStateEnabled(cardKey,
                                !(daysLeft < 0 || daysLeft > 31 || quotaInfo.getUsagePercent() < 97));
                    } else if (cardType == CardType.QUOTA_REACHED_PLUS) {
                        // The Plus over-quota card is disabled only for business accounts.
                        if (account.getAccountInfo().isBusinessUser()) {
                            MessageManager.setMessageStateEnabled(cardKey, false);
                            return;
                        }
                        // enabled while the quota period ends within 31 days and at least 99% is used
                        MessageManager.setMessageStateEnabled(cardKey,
                                !(daysLeft < 0 || daysLeft > 31 || quotaInfo.getUsagePercent() < 99));
                    } else if (cardType == CardType.NEAR_QUOTA_BASIC) {
                        if (account.getAccountInfo().isPlusOrHigher()) {
                            MessageManager.setMessageStateEnabled(cardKey, false);
                            return;
                        }
                        // enabled while the quota period ends within 31 days and at least 75% is used
                        MessageManager.setMessageStateEnabled(cardKey,
                                !(daysLeft < 0 || daysLeft > 31 || quotaInfo.getUsagePercent() < 75));
                    } else if (cardType == CardType.NEAR_QUOTA_PLUS) {
                        // The Plus near-quota card requires a Plus account.
                        if (!account.getAccountInfo().isPlus()) {
                            MessageManager.setMessageStateEnabled(cardKey, false);
                            return;
                        }
                        // enabled while the quota period ends within 31 days and at least 75% is used
                        MessageManager.setMessageStateEnabled(cardKey,
                                !(daysLeft < 0 || daysLeft > 31 || quotaInfo.getUsagePercent() < 75));
                    }
                    break;
                }
            }
        }
    }

    /**
     * True when the card is COMPLETE, or when it was dismissed and its shown count equals the
     * type's maximum. With a maximum of 3 and a dismissed card seen 3 times, the result is true;
     * seen 2 times, it is false.
     */
    private static boolean isCompletedOrMaxCountReached(MessageManager messageManager, CardType cardType) {
        MessageCard.CardState state = messageManager.getMessageState(cardType);
        if (state == MessageCard.CardState.COMPLETE) {
            return true;
        } else if (state == MessageCard.CardState.DISMISSED || state == MessageCard.CardState.USER_DISMISSED) {
            if (messageManager.getMessageCount(cardType) == cardType.getMaxCount()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the shared MessageManager and the pin lock tutorial card.
     */
    public static void refreshPinLockCard(Context context) {
        refreshPinLockCard(null, null, context);
    }

    /**
     * Null arguments fall back to MessageManager.getInstance and TUTORIAL_PIN_LOCK, so
     * updateStatus can pass its own manager and card type while other callers pass only a context.
     */
    public static void refreshPinLockCard(MessageManager messageManager, CardType cardType, Context context) {
        if (messageManager == null) {
            messageManager = MessageManager.getInstance();
        }
        if (cardType == null) {
            cardType = CardType.TUTORIAL_PIN_LOCK;
        }
        boolean isPinSet = PinLockHelper.isPinSet(context);
        // Once a PIN exists the tutorial is marked COMPLETE. Otherwise it is enabled again unless
        // it is already complete or dismissed at its maximum count. !isPinSet is always true in
        // that branch.
        if (isPinSet) {
            messageManager.setMessageState(cardType, MessageCard.CardState.COMPLETE, false);
        } else if (!isCompletedOrMaxCountReached(messageManager, cardType)) {
            MessageManager.setMessageStateEnabled(cardType, !isPinSet);
        }
    }

    @Override
    public boolean wantToShow(Context context, Account2 account, CardType cardType) {
        if (account == null) {
            return false;
        }

        QuotaInfo quotaInfo = QuotaInfo.of(account.getAccountInfo());
        switch (cardType) {
            case QUOTA_REACHED_BASIC: {
                // Paying users never see the basic quota cards.
                if (account.getAccountInfo().isPayingUser()) {
                    return false;
                }
                if (quotaInfo.isQuotaReached(account.getAccountInfo())) {
                    return true;
                }
                break;
            }
            case QUOTA_REACHED_PLUS: {
                if (!account.getAccountInfo().isPlus()) {
                    return false;
                }
                if (quotaInfo.isQuotaReached(account.getAccountInfo())) {
                    return true;
                }
                break;
            }
            case NEAR_QUOTA_BASIC: {
                if (account.getAccountInfo().isPayingUser()) {
                    return false;
                }
                // The near-quota cards also require that the quota is not yet reached, so for one
                // account the near-quota and over-quota cards of a tier never both apply.
                if (quotaInfo.isNearQuota(account.getAccountInfo()) && !quotaInfo.isQuotaReached(account.getAccountInfo())) {
                    return true;
                }
                break;
            }
            case NEAR_QUOTA_PREMIUM: {
                // Only Premium accounts get this card, and it compares remaining upload bytes
                // instead of using the near-quota test.
                if (!account.getAccountInfo().isPremium()) {
                    return false;
                }
                // less than 250 MB left
                if (quotaInfo.uploadLimit - quotaInfo.uploaded < 262144000) {
                    return true;
                }
                break;
            }
            case NEAR_QUOTA_PLUS: {
                if (!account.getAccountInfo().isPlus()) {
                    return false;
                }
                if (quotaInfo.isNearQuota(account.getAccountInfo()) && !quotaInfo.isQuotaReached(account.getAccountInfo())) {
                    return true;
                }
                break;
            }
            case TUTORIAL_PIN_LOCK: {
                // Applies exactly while no PIN is set.
                return !PinLockHelper.isPinSet(context);
            }
            case ACTIVATE_BUNDLE_DEAL: {
                boolean unused = PromoCodeManager.getInstance(context).hasUnusedVerifiedApplicablePromo(account);
                boolean blockCard = JalriDex.getInstance().isNativePromoBlocked();
                LOGGER.debug("updateStatus/ABD - unused = " + unused + "; blockCard = " + blockCard, null);

                // Shown only when an unused verified promo exists and JalriDex is not blocking
                // native promos.
                return unused && !blockCard;

            }
            case SHARE_BUSINESS_NOTEBOOK:
            case PUBLISH_BUSINESS_NOTEBOOK:
            case SHARE_NOTEBOOK_INVITE:
            case SHARE_NOTEBOOK:
                // The sharing cards never ask to be shown through this check.
                return false;
            case QUICK_NOTE_NOTIFICATION_CARD:
                int notificationState = NotificationUtil.NONE;
                // Always true; whether the button appears depends on the preference checked in the
                // card's size.
                return true;
            default:
                // Case order does not affect matching in a Java switch, so the cases after default
                // still match their own constants.
                return false;

            case PLUS_ABOUT_TO_EXPIRE:
            case PLUS_EXPIRED:
            case PREMIUM_EXPIRED:
            case PREMIUM_ABOUT_TO_EXPIRE:
            case PRO_EXPIRED:
            case PRO_ABOUT_TO_EXPIRE:
                return false;
            case SET_PASSWORD:
                // Shown while the account has a one-click set-password URL.
                return account.getAccountInfo().getOneClickSetPasswordUrl() != null;
        }
        return false;
    }

    @Override
    public int getIcon(Context context, Account2 account, CardType cardType) {
        // Every card type uses the icon stored on its own CardType.
        return cardType.getIcon();
    }

    @Override
    public String getTitle(Context context, Account2 account, CardType cardType) {
        // Only the bundle deal card has a custom title; all other types get null.
        switch (cardType) {
            case ACTIVATE_BUNDLE_DEAL: {
                final Resources resources = context.getResources();
                final ArrayList<PromoCodeManager.Promo> deals = (ArrayList<PromoCodeManager.Promo>) PromoCodeManager.getInstance(context).getUnusedPromos(account);

                if (deals.size() == 0) {
                    return resources.getString(R.string.unknown);
                }

                PromoCodeManager.Promo promo = deals.get(0);
                // A points promo gets the points title. Otherwise the title names Plus or Premium
                // according to the promo's isPlus flag.
                if (promo.hasPoints()) {
                    return context.getString(R.string.offer_education_title_points);
                } else {
                    final boolean showPlus = promo.isPlus();
                    return context.getString(showPlus ?
                            R.string.card_activate_deal_title_plus : R.string.card_activate_deal_title_premium);
                }
            }
            default:
                return null;
        }
    }

    @Override
    public String getBody(Context context, Account2 account, CardType cardType) {
        if (account == null) {
            return null;
        }

        // Returns null for a null account. The plural formatter comes from the context through
        // ComponentResolver.
        QuotaInfo quotaInfo = QuotaInfo.of(account.getAccountInfo());
        final PluralFormatter pluralFormatter = ComponentResolver.INSTANCE
                .getFromContext(context, PluralFormatterProvider.class)
                .getFormatter();

        switch (cardType) {
            case NEAR_QUOTA_BASIC:
            case NEAR_QUOTA_PLUS: {
                // Both near-quota cards put the usage percent into the body format string.
                return String.format(context.getString(R.string.card_near_quota_body), quotaInfo.getUsagePercent());
            }
            case NEAR_QUOTA_PREMIUM: {
                int daysLeft = BillingCycleUtil.getDaysRemainingInCycle(account);
                // With 0 days left in the billing cycle the body shows the reset date text.
                // Otherwise the plural message gets the day count as N; 5 days, for example,
                // passes "5".
                if (daysLeft == 0) {
                    return String.format(context.getResources().getString(R.string.premium_near_quota_alert_with_reset_time),
                            BillingCycleUtil.getBillingDateText(context, account.getAccountInfo()));
                }

                return pluralFormatter.format(R.string.plural_premium_near_quota_alert_msg,
                        "N", Integer.toString(daysLeft));
            }
            case ACTIVATE_BUNDLE_DEAL: {
                final Resources resources = context.getResources();
                final ArrayList<PromoCodeManager.Promo> deals = (ArrayList<PromoCodeManager.Promo>) PromoCodeManager.getInstance(context).getUnusedPromos(account);

                if (deals.size() == 0) {
                    return resources.getString(R.string.unknown);
                }

                PromoCodeManager.Promo promo = deals.get(0);
                int months = promo.getMonths();
                String title;
                try {
                    // The promo title is mapped to a string resource name by lowercasing it and
                    // replacing spaces with underscores, so "Big Partner" looks up big_partner. An
                    // unknown name gives id 0, getString throws, and the raw title is used
                    // instead.
                    String key = promo.title.toLowerCase().replace(" ", "_");
                    int id = resources.getIdentifier(key, "string", context.getPackageName());
                    title = resources.getString(id);
                } catch (Exception e) {
                    title = promo.title;
                }

                // Points promos put the point count in N, and other promos put the month count.
                // Both pass the resolved title as PARTNER.
                if (promo.hasPoints()) {
                    String cautionary = pluralFormatter.format(R.string.plural_card_activate_deal_body_points,
                            "N", Integer.toString(promo.getPoints()),
                            "PARTNER", title);
                    return cautionary;
                } else {
                    String cautionary = pluralFormatter.format(R.string.plural_card_activate_deal_body_months,
                            "N", Integer.toString(months),
                            "PARTNER", title);
                    return cautionary;
                }
            }
            default: {
                return null;
            }
        }
    }

    @Override
    public String getHighlightableBodyText(Context context, Account2 account, CardType cardType) {
        // No card here has highlightable body text.
        return null;
    }

    @Override
    public void shown(Context context, Account2 account, CardType cardType) {
        String eventName = null;
        switch (cardType) {
            case QUOTA_REACHED_PLUS:
            case QUOTA_REACHED_BASIC:
            case NEAR_QUOTA_PLUS:
            case NEAR_QUOTA_BASIC:
                String promotionCode = PayWallDiscountHelper.getPromotionCode("paywall_discount_quota");
                // Quota cards report the quota paywall promotion code when one is set, and
                // otherwise the exceeded event name for both the near and over cards.
                if (TextUtils.isEmpty(promotionCode)) {
                    eventName = "ctxt_overquota_card_exceeded";
                } else {
                    eventName = promotionCode;
                }
                break;
            case NEAR_QUOTA_PREMIUM:
                eventName = "ctxt_nearquota_card_premium";
                break;
            case PLUS_EXPIRED:
                eventName = "ctxt_plusChurn_card_expired";
                break;
            case PLUS_ABOUT_TO_EXPIRE:
                eventName = "ctxt_plusChurn_card_expiring";
                break;
            case PREMIUM_EXPIRED:
                eventName = "ctxt_premiumChurn_card_expired";
                break;
            case PREMIUM_ABOUT_TO_EXPIRE:
                eventName = "ctxt_premiumChurn_card_expiring";
                break;
            case PRO_EXPIRED:
                eventName = "ctxt_proChurn_card_expired";
                break;
            case PRO_ABOUT_TO_EXPIRE:
                eventName = "ctxt_proChurn_card_expiring";
                break;
            case QUICK_NOTE_NOTIFICATION_CARD:
                Tracker.trackEvent("card_intro", "notification_quick_note_widget", "shown", 0);
                break;
        }

        if (eventName != null) {
            // The account is read only when an event name was chosen.
            Tracker.trackEvent(Tracker.getCategory(account.getAccountType()), "saw_upsell", eventName);
        }
    }

    @Override
    public void dismissed(Context context, Account2 account, CardType cardType, boolean isUserAction) {
        // Dismissals made by the user are not tracked here; only dismissals with isUserAction
        // false go on to log events.
        if (isUserAction) {
            return;
        }

        String eventName = null;
        switch (cardType) {
            case QUOTA_REACHED_PLUS:
            case QUOTA_REACHED_BASIC:
            case NEAR_QUOTA_PLUS:
            case NEAR_QUOTA_BASIC:
                String promotionCode = PayWallDiscountHelper.getPromotionCode("paywall_discount_quota");
                if (TextUtils.isEmpty(promotionCode)) {
                    eventName = "ctxt_overquota_card_exceeded";
                } else {
                    eventName = promotionCode;
                }
                break;
            case NEAR_QUOTA_PREMIUM:
                eventName = "ctxt_nearquota_card_premium";
                break;
            case PLUS_EXPIRED:
                eventName = "ctxt_plusChurn_card_expired";
                break;
            case PLUS_ABOUT_TO_EXPIRE:
                eventName = "ctxt_plusChurn_card_expiring";
                break;
            case PREMIUM_EXPIRED:
                eventName = "ctxt_premiumChurn_card_expired";
                break;
            case PREMIUM_ABOUT_TO_EXPIRE:
                eventName = "ctxt_premiumChurn_card_expiring";
                break;
            case PRO_EXPIRED:
                eventName = "ctxt_proChurn_card_expired";
                break;
            case PRO_ABOUT_TO_EXPIRE:
                eventName = "ctxt_proChurn_card_expiring";
                break;
            case QUICK_NOTE_NOTIFICATION_CARD:
                Tracker.trackEvent("card_intro", "notification_quick_note_widget", "dismissed", 0);
                break;
        }

        if (eventName != null) {
            // Same event mapping as in shown, but sent as dismissed_upsell with a trailing null
            // argument.
            Tracker.trackEvent(Tracker.getCategory(account.getAccountType()), "dismissed_upsell", eventName, null);
        }
    }

    @Override
    public CardViewCreator getCustomCard(Activity activity, Account2 account, CardType cardType) throws Exception {
        // No card from this producer uses a custom view.
        return null;
    }
}
