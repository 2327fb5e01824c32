/*
 * Provides the intro and "inspire" message cards and decides when the first-use card sequence
 * counts as finished. getCustomCard builds views for the free-trial and carousel cards.
 * getCardActions returns one-action sources for the no-cover inspire cards and the collect card.
 * Both dismissed overloads can open the after-FLE dialog once areUseCaseCardStacksDone reports
 * true. The static helpers read and write flags in the "TutorialCards.pref" preferences file,
 * which areUseCaseCardStacksDone and hasThresholdPassed consult. showIntroCards picks card types
 * from experiment groups and feature state and hands them to MessageManager. The only instance
 * state is when the collect card's "shown" event was last tracked.
 */
package com.evernote.messages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.AppPrefs;
import com.evernote.Evernote;
import com.evernote.android.collect.CollectManager;
import com.evernote.android.collect.gallery.CollectGalleryActivity;
import com.evernote.client.Account2;
import com.evernote.client.gtm.ExperimentKey;
import com.evernote.client.gtm.GtmTests;
import com.evernote.client.gtm.tests.FreeTrialPlacementWithBasicExperiment;
import com.evernote.client.gtm.tests.HvaCarouselExperiment;
import com.evernote.messages.card.HvaCarouselCard;
import com.evernote.messages.freetrial.FreeTrialCard;
import com.evernote.util.AccountUtils;
import com.evernote.util.DesktopUtil;
import com.evernote.util.TimeUtils;
import com.obnevio.R;
import app.analytics.CollectAnalyticsEvent;
import flags.FeatureFlags;
import logging2.Logger2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class InspirationalCards implements CardProducer, CardProducer2 {

    protected static final Logger2 LOGGER = Logger2.forTag("InspirationalCards");

    /**
     * Set when the no-cover inspire action runs; areUseCaseCardStacksDone needs both this and the
     * completed flag below to be true.
     */
    private static final String PREF_EXPLORE_EVERNOTE_DIALOG_SHOWN = "EE_Dialog_Shown";

    /**
     * Written only by completeExploreEvernoteDialog; the other half of the dialog condition in
     * areUseCaseCardStacksDone.
     */
    private static final String PREF_EXPLORE_EVERNOTE_DIALOG_COMPLETED = "EE_Dialog_Completed";

    /**
     * Epoch millis of the first hasThresholdPassed call; a stored -1 or a missing key means no
     * check has been recorded yet.
     */
    private static final String PREF_FIRST_USE_CASE_CHECK_TIME = "PREF_FIRST_USE_CASE_CHECK_TIME";

    /**
     * Set by setPrefCardFleSkipped; once true, areUseCaseCardStacksDone returns true without
     * looking at card states.
     */
    private static final String PREF_CARD_FLE_SKIPPED = "PREF_CARD_FLE_SKIPPED";

    /**
     * One day in millis; once this has passed since the first check time, the use-case cards count
     * as done.
     */
    private static final long INSPIRATIONAL_CARDS_THRESHOLD = TimeUtils.daysToMillis(1);

    /**
     * Epoch millis of the last "shown" analytics event for the collect card; the accept and
     * dismiss paths set it back to 0.
     */
    private long mCollectCardShownTrackedTime;

    @Override
    public CardViewCreator getCustomCard(final Activity activity, final Account2 account, final MessageCard.CardType cardType) throws Exception {
        // Only these two types get a custom view; any other type falls through to null.
        switch (cardType) {
            case FREE_TRIAL_CARD:
                return new FreeTrialCard(activity, account, cardType, MessageManager.getInstance(), AccountUtils.tracker());
            case HVA_CAROUSEL_INTRO_CARD:
                return new HvaCarouselCard(activity, account, cardType);
        }
        return null;
    }

    @Override
    public void updateStatus(final MessageManager messageManager, final Account2 account, final MessageCard.CardKey cardKey, final Context context) {
        DesktopUtil.refreshStatus(account);
        DesktopUtil.syncStatus(account);
    }

    @Override
    public boolean wantToShow(final Context context, final Account2 account, final MessageCard.CardType cardType) {
        return true;
    }

    @Override
    public CardStack getCardStack(final Activity activity, final Account2 account, final MessageCard.CardType cardType) {
        return null;
    }

    @Override
    public int getIcon(final Context context, final Account2 account, final MessageCard.CardType cardType) {
        return 0;
    }

    @Override
    public String getTitle(final Context context, final Account2 account, final MessageCard.CardType cardType) {
        return null;
    }

    @Override
    public String getBody(final Context context, final Account2 account, final MessageCard.CardType cardType) {
        return null;
    }

    @Override
    public String getHighlightableBodyText(final Context context, final Account2 account, final MessageCard.CardType cardType) {
        return null;
    }

    @Override
    public CardViewCreator.CardSource getCardActions(final Activity activity, final Account2 account, final MessageCard.CardType cardType) {
        // Only the three no-cover inspire types and the collect card get an action source; every
        // other type yields null.
        switch (cardType) {
            case NO_COVER_INSPIRE_1:
            case NO_COVER_INSPIRE_2:
            case NO_COVER_INSPIRE_3:
                return new CardViewCreator.CardSource() {

                    @Override
                    public boolean isAvailable(int position) {
                        final MessageManager mgr = MessageManager.getInstance();
                        mgr.showCard(cardType, account);
                        activity.startActivity(new Intent(activity, ExploreEvernoteActivity.class));
                        // This flag is half of the dialog condition in areUseCaseCardStacksDone;
                        // completeExploreEvernoteDialog supplies the other half.
                        activity.getSharedPreferences("TutorialCards.pref", Context.MODE_PRIVATE).edit().putBoolean(PREF_EXPLORE_EVERNOTE_DIALOG_SHOWN, true).apply();
                        return false;
                    }

                    @Override
                    public int size() {
                        return 1;
                    }

                    @Override
                    public String getCardId(int position) {
                        // There is one action, so position is ignored and the label is always the
                        // "show me how" string.
                        return activity.getString(R.string.show_me_how);
                    }

                };
            case COLLECT_FLE_CARD:
                // Runs each time actions are requested for the collect card; trackCollectCardShown
                // limits the "shown" event to one per day for this instance.
                trackCollectCardShown();
                return new CardViewCreator.CardSource() {

                    @Override
                    public boolean isAvailable(int position) {
                        AppPrefs.collectPopoverShown.setValue(true);
                        Intent intent = new CollectGalleryActivity.IntentBuilder(activity, "promo_card").getIntent();
                        // If the gallery is already in the task, the activities above it are
                        // cleared and it is brought forward instead of a second copy being
                        // stacked.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.startActivity(intent);
                        //noinspection ResultOfMethodCallIgnored
                        CollectManager.getInstance().trackEvent(new CollectAnalyticsEvent("fle_promo_card", "accept"));

                        // Resetting to 0 lets the next getCardActions call for the collect card
                        // track a fresh "shown" event.
                        mCollectCardShownTrackedTime = 0;
                        return false;
                    }

                    @Override
                    public int size() {
                        return 1;
                    }

                    @Override
                    public String getCardId(int position) {
                        return activity.getString(R.string.card_collect_action);
                    }

                };
        }
        return null;
    }

    @Override
    public void dismissed(Context context, final Account2 account, final MessageCard.CardType cardType, boolean isNotificationDismiss) {
        // The dialog opens only for notification dismissals. areUseCaseCardStacksDone may also
        // stamp the first check time as a side effect.
        if (isNotificationDismiss && areUseCaseCardStacksDone()) {
            MessageManager.getInstance().showDialog(context, account, null, MessageTrigger.TriggerPoint.AFTER_FLE);
        }
        // A collect-card dismissal is saved in a persistent preference and tracked, and the shown
        // timer is reset.
        if (cardType == MessageCard.CardType.COLLECT_FLE_CARD) {
            //noinspection ResultOfMethodCallIgnored
            AppPrefs.collectFleCardDismissed.setValue(true);
            //noinspection ResultOfMethodCallIgnored
            CollectManager.getInstance().trackEvent(new CollectAnalyticsEvent("fle_promo_card", "dismiss"));
            mCollectCardShownTrackedTime = 0;
        }
    }

    /**
     * Returns true if a day has passed since the first check, or if the FLE was skipped. Otherwise
     * every one of the six inspire states must be BLOCKED, COMPLETE, DISMISSED or USER_DISMISSED,
     * the dialog must be both shown and completed, and not all six may be blocked. For example, 2
     * blocked and 4 complete with both flags set gives true, while 6 blocked gives false.
     */
    public static boolean areUseCaseCardStacksDone() {
        SharedPreferences prefs = Evernote.getAppContext().getSharedPreferences("TutorialCards.pref", Context.MODE_PRIVATE);
        // Checked first on every call, so the first call also records the start of the one-day
        // window.
        if (hasThresholdPassed()) {
            LOGGER.debug("areUseCaseCardStacksDone(): Threshold passed, consider use case cards done.", null);
            return true;
        }

        if (prefs.getBoolean(PREF_CARD_FLE_SKIPPED, false)) {
            return true;
        }

        // If all the cards are blocked, don't bother with the dialog
        int blockedCount = 0;
        MessageManager messageManager = MessageManager.getInstance();
        MessageCard.CardState[] cardStates = new MessageCard.CardState[] {
                messageManager.getMessageState(MessageCard.CardType.INSPIRE_1),
                messageManager.getMessageState(MessageCard.CardType.INSPIRE_2),
                messageManager.getMessageState(MessageCard.CardType.INSPIRE_3),
                messageManager.getMessageState(MessageCard.CardType.NO_COVER_INSPIRE_1),
                messageManager.getMessageState(MessageCard.CardType.NO_COVER_INSPIRE_2),
                messageManager.getMessageState(MessageCard.CardType.NO_COVER_INSPIRE_3)
        };
        // Any other state, such as SHOWING or NOT_SHOWN, returns false at once, whatever the later
        // cards hold.
        for (MessageCard.CardState state : cardStates) {
            if (state.equals(MessageCard.CardState.BLOCKED)) {
                blockedCount++;
            } else if (!state.equals(MessageCard.CardState.COMPLETE) &&
                    !state.equals(MessageCard.CardState.DISMISSED) &&
                    !state.equals(MessageCard.CardState.USER_DISMISSED)) {
                return false;
            }
        }

        boolean dialogHasBeenCompleted = prefs.getBoolean(PREF_EXPLORE_EVERNOTE_DIALOG_SHOWN, false) &&
                prefs.getBoolean(PREF_EXPLORE_EVERNOTE_DIALOG_COMPLETED, false);
        // With all six blocked, blockedCount is 6 and the result is false even when the dialog was
        // completed.
        return dialogHasBeenCompleted && blockedCount < 6;
    }

    public static void completeExploreEvernoteDialog(Activity activity) {
        // Supplies the completed half of the dialog condition in areUseCaseCardStacksDone.
        activity.getSharedPreferences("TutorialCards.pref", Context.MODE_PRIVATE).edit().putBoolean(PREF_EXPLORE_EVERNOTE_DIALOG_COMPLETED, true).apply();
    }

    /**
     * Checks and sets the 1st use case check time. Returns true if this time passed and false otherwise.
     */
    public static boolean hasThresholdPassed() {
        Context context = Evernote.getAppContext();
        SharedPreferences prefs = context.getSharedPreferences("TutorialCards.pref", Context.MODE_PRIVATE);
        // A result of -1 means no check is stored, so the current time is saved and the one-day
        // window starts from this call.
        long firstUseCaseCheckTime = prefs.getLong(PREF_FIRST_USE_CASE_CHECK_TIME, -1L);
        if (firstUseCaseCheckTime == -1L) {
            LOGGER.debug("hasThresholdPassed(): Setting first check time", null);
            firstUseCaseCheckTime = System.currentTimeMillis();

            // apply() writes asynchronously; the in-memory preferences already return the new
            // value to later reads.
            prefs.edit().putLong(PREF_FIRST_USE_CASE_CHECK_TIME, firstUseCaseCheckTime).apply();
        }

        // For example, if the first check was stored at noon on one day, every call after noon the
        // next day returns true.
        if (TimeUtils.isOlderThan(firstUseCaseCheckTime, INSPIRATIONAL_CARDS_THRESHOLD)) {
            LOGGER.debug("hasThresholdPassed(): Threshold passed, consider use case cards done.", null);
            return true;
        }

        return false;
    }

    /**
     * Blocks only the three cover inspire cards; the no-cover ones keep their state. Zeros are
     * passed as the two counts.
     */
    public static void blockAllCards() {
        LOGGER.debug("blockAllCards()::", null);
        MessageManager messageManager = MessageManager.getInstance();
        MessageCard.CardType[] cards = new MessageCard.CardType[]{
                MessageCard.CardType.INSPIRE_1,
                MessageCard.CardType.INSPIRE_2,
                MessageCard.CardType.INSPIRE_3
        };
        for (MessageCard.CardType cardType : cards) {
            messageManager.saveMessageState(cardType, MessageCard.CardState.BLOCKED, 0, 0);
        }
    }

    public static void hideFreeTrialsCard(Account2 account) {
        MessageManager messageManager = MessageManager.getInstance();
        MessageCard.CardState freeTrialCardState = messageManager.getMessageState(MessageCard.CardType.FREE_TRIAL_CARD);
        // Only a card that is force-shown, showing or shown is blocked and dismissed; in any other
        // state nothing changes.
        boolean dismissFreeTrialsCard = freeTrialCardState == MessageCard.CardState.FORCE_SHOWN
                || freeTrialCardState == MessageCard.CardState.SHOWING
                || freeTrialCardState == MessageCard.CardState.SHOWN;
        if (dismissFreeTrialsCard) {
            messageManager.setMessageState(MessageCard.CardType.FREE_TRIAL_CARD, MessageCard.CardState.BLOCKED, false);
            messageManager.dismissCardNow(account, MessageCard.CardType.FREE_TRIAL_CARD, true);
        }
    }

    public static void setPrefCardFleSkipped(Activity activity) {
        // Once set, areUseCaseCardStacksDone returns true on every later call.
        activity.getSharedPreferences("TutorialCards.pref", Context.MODE_PRIVATE).edit().putBoolean(PREF_CARD_FLE_SKIPPED, true).apply();
    }

    /**
     * Shows the intro cards
     */
    public static void showIntroCards(Account2 account) {
        // The list order (free trial, collect, carousel) is the order in which showCards shows the
        // cards.
        List<MessageCard.CardType> typesToDisplay = new ArrayList<>();

        // Every group except control gets the free-trial card.
        if (!FreeTrialPlacementWithBasicExperiment.isControl()) {
            typesToDisplay.add(MessageCard.CardType.FREE_TRIAL_CARD);
        }

        // Needs the collect feature, a recent sync and no earlier marker. The marker is set right
        // away, so the collect card is queued at most once while that preference exists.
        if (AccountUtils.features().isCollectEnabled() &&
                com.evernote.client.AccountUtils.isRecentlySynced(account) &&
                !AppPrefs.collectFleCardAddedToShow.exists()) {
            typesToDisplay.add(MessageCard.CardType.COLLECT_FLE_CARD);
            //noinspection ResultOfMethodCallIgnored
            AppPrefs.collectFleCardAddedToShow.setValue(true);
        }

        // The carousel card is added only for experiment group B.
        if (GtmTests.getTestGroup(ExperimentKey.HVA_CAROUSEL) == HvaCarouselExperiment.Group.B_HVA_CAROUSEL) {
            typesToDisplay.add(MessageCard.CardType.HVA_CAROUSEL_INTRO_CARD);
        }

        showCards(typesToDisplay, account);
    }

    private static void showCards(List<MessageCard.CardType> cardTypes, Account2 account) {
        // With nothing to show, the cards are not made visible either.
        if (cardTypes.isEmpty()) {
            return;
        }

        MessageManager messageManager = MessageManager.getInstance();
        messageManager.setCardsVisible(true);

        for (MessageCard.CardType cardType : cardTypes) {
            // Each state is overwritten with NOT_SHOWN and zero counts before showCard, so an
            // earlier dismissal or block does not carry over.
            messageManager.saveMessageState(cardType, MessageCard.CardState.NOT_SHOWN, 0, 0);
            messageManager.showCard(cardType, account);
        }
    }

    private void trackCollectCardShown() {
        // Fires the "shown" event only when the last tracked time is more than a day old, then
        // stores the new time.
        if (TimeUtils.isOlderThan(mCollectCardShownTrackedTime, TimeUnit.DAYS.toMillis(1))) {
            mCollectCardShownTrackedTime = System.currentTimeMillis();
            //noinspection ResultOfMethodCallIgnored
            CollectManager.getInstance().trackEvent(new CollectAnalyticsEvent("fle_promo_card", "shown"));
        }
    }

    @Override
    public void shown(final Context context, final Account2 account, final MessageCard.CardType cardType) {
    }

    public void dismissed(Context context, final Account2 account, final CardStack.CardStackEntry item, boolean isNotificationDismiss) {
        // Same dialog rule as the card-type overload, but with no collect-card handling.
        if (isNotificationDismiss && areUseCaseCardStacksDone()) {
            MessageManager.getInstance().showDialog(context, account, null, MessageTrigger.TriggerPoint.AFTER_FLE);
        }
    }

    @Override
    public boolean allowMovingToPreviousCards() {
        return false;
    }

    /**
     * The CardStack entry getters give no title, body, highlight text, icon or actions: each
     * returns null or 0.
     */
    @Override
    public String getTitle(final Context context, final Account2 account, final CardStack.CardStackEntry item) {
        return null;
    }

    @Nullable
    @Override
    public String getBody(Context context, @NonNull Account2 account, CardStack.CardStackEntry item) {
        return null;
    }

    @Nullable
    @Override
    public String getHighlightableBodyText(Context context, Account2 account, CardStack.CardStackEntry item) {
        return null;
    }

    @Override
    public int getIcon(final Context context, final Account2 account, final CardStack.CardStackEntry item) {
        return 0;
    }

    public CardViewCreator.CardSource getCardActions(final Activity activity, final Account2 account, final CardStack.CardStackEntry item) {
        return null;
    }

}
