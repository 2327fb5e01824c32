/*
 * Runs a short series of four promotional cards for existing users and supplies their text, icons,
 * actions and view as a CardProducer. showCardExistingUser is the entry point. On first use it
 * checks in the background whether any card applies and, if so, stamps the series start and shows
 * one; after that it goes straight to showCard. showCard inspects the card holder, dismisses the
 * previous card when one of these cards is on screen, and has getEligibleCard pick the next one on
 * an IO thread. Shared state lives in AppPrefs (stored position, last-seen time, series start
 * time, eligibility flag), plus a static cache of card ids.
 */
package com.evernote.messages;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.VisibleForTesting;

import com.evernote.AppPrefs;
import com.evernote.AppPreferences;
import com.evernote.client.Account2;
import com.evernote.client.AccountInfo2;
import com.evernote.client.tracker.Tracker;
import com.evernote.messages.card.CardActions;
import com.evernote.ui.skittles.Skittle;
import com.evernote.util.DesktopUtil;
import com.evernote.util.TimeUtils;
import com.obnevio.R;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import rx.android.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.operators.single.SingleFromCallable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.plugins.RxJavaPlugins;
import schedulers.RxSchedulers;
import errors.MissingEntryException;

import java.util.HashSet;
import java.util.concurrent.Callable;

public class HvaCards implements CardProducer {
    /**
     * Fixed order of the series; positions stored in hvaCardPosition index into this array, 0
     * being the desktop card through 3 being the photos library card.
     */
    private static final MessageCard.CardType[] HVA_CARDS = new MessageCard.CardType[] {
            MessageCard.CardType.HVA_DESKTOP_CARD_EXISTING,
            MessageCard.CardType.HVA_CLIP_CARD_EXISTING,
            MessageCard.CardType.HVA_CAMERA_CARD_EXISTING,
            MessageCard.CardType.HVA_PHOTOS_LIBRARY_CARD_EXISTING
    };

    /**
     * Results of getHvaCardState; only HVA_CARD_VISIBLE and NO_CARD_VISIBLE make showCard look for
     * a new card, so an HVA card is never added while only other cards sit in the holder.
     */
    private static final int HVA_CARD_VISIBLE = 0, NO_CARD_VISIBLE = 1, OTHER_CARDS_VISIBLE = 2, INVALID_STATE = 3;

    public static final int TOTAL_NUMBER_OF_CARDS = HVA_CARDS.length;

    /**
     * Lazily filled set of the series' card ids, used to spot an HVA card among the holder's
     * children; static so it is shared across calls, and dropped by resetPrefs.
     */
    private static HashSet<String> sMessageCardIds;

    /**
     * Created on the first getCardActions call and reused afterwards, so it keeps the activity and
     * account passed on that first call.
     */
    private CardActions mCardActionsUtil;

    /**
     * A card may be shown only while MessageManager counts fewer than two messages for it and its
     * recorded message time is older than seven days per TimeUtils.isOlderThan.
     */
    private static boolean canShowCard(MessageCard.CardType card) {
        MessageManager manager = MessageManager.getInstance();
        return (manager.getMessageCount(card) < 2) &&
                TimeUtils.isOlderThan(manager.getMessageTime(card), TimeUtils.daysToMillis(7));
    }

    /**
     * Dismiss and set a given HVA card as seen.
     *
     * @param messageCard     HVA card to dismiss
     * @param currentAccount  the current account
     */
    private static void dismissCard(MessageCard.CardType messageCard, Account2 currentAccount) {
        MessageManager.getInstance().dismissCardNow(currentAccount, messageCard, false);
    }

    /**
     * Dismiss the HVA card that comes before the given position in the series.
     * While the card series is active, only a force-shown card is dismissed, and only once
     * 24 hours have passed since the last card was seen.
     *
     * @param hvaCardIndex    the position stored in the prefs
     * @param currentAccount  the current account
     */
    private static void dismissPreviousCard(int hvaCardIndex, Account2 currentAccount) {
        // Outside the active window, any previous card for positions 1 to 4 is dismissed whatever
        // its state; for example, stored position 3 gives (3 - 1) % 4 = 2 and dismisses the camera
        // card.
        if (!isCardSeriesActive() && hvaCardIndex > 0 && hvaCardIndex <= getNumCardImpressions()) {
            int previousCardIndex = (hvaCardIndex - 1) % TOTAL_NUMBER_OF_CARDS;
            MessageCard.CardType oldCard = getCard(previousCardIndex);
            if (oldCard != null) {
                dismissCard(oldCard, currentAccount);
            }
        } else if (isCardSeriesActive() && AppPrefs.hvaCardLastSeenTime.isOlderThan(TimeUtils.hoursToMillis(24))) {
            // The upper bound is exclusive here, so a stored position of 4, past the last card,
            // dismisses nothing while the series is active.
            if (hvaCardIndex < getNumCardImpressions() && hvaCardIndex > 0) {
                int previousCardIndex = (hvaCardIndex - 1) % TOTAL_NUMBER_OF_CARDS;
                MessageCard.CardType oldCard = getCard(previousCardIndex);
                // Only a card still in the FORCE_SHOWN state is dismissed; a card in any other
                // state is left alone.
                if (oldCard != null && MessageManager.getInstance().getMessageState(oldCard) == MessageCard.CardState.FORCE_SHOWN) {
                    dismissCard(oldCard, currentAccount);
                }
            }
        }
    }

    /**
     * Get the HVA card at the given position.
     *
     * @param index of card in series
     */
    private static MessageCard.CardType getCard(int index) {
        // No bounds check; callers keep the index within 0 to 3 through their range checks or the
        // modulo.
        return HVA_CARDS[index];
    }

    private static MessageCard.CardType[] getCards() {
        return HVA_CARDS;
    }

    /**
     * Returns the first card, starting at the given position, that is eligible to be shown, if at least
     * 24 hours have passed since the last card was seen, and stores the position after it.
     * Returns null if the first eligible card can't be shown yet.
     *
     * @param hvaCardIndex    the position in the series to start from
     * @param currentAccount  the current account
     */
    @VisibleForTesting
    protected static MessageCard.CardType getEligibleCard(int hvaCardIndex, Account2 currentAccount) {
        MessageCard.CardType eligibleCard = null;

        // Nothing is looked up or stored unless the last-seen time is older than 24 hours, which
        // keeps consecutive cards at least a day apart.
        if (AppPrefs.hvaCardLastSeenTime.isOlderThan(TimeUtils.hoursToMillis(24))) {
            int i = hvaCardIndex;
            // The scan runs from the stored position to the end of the series without wrapping,
            // since i stays below getNumCardImpressions() inside the loop; i is incremented before
            // the checks so it ends just past the chosen card.
            for (int len = getNumCardImpressions(); i < len; ) {
                MessageCard.CardType displayedCard = getCard(i % TOTAL_NUMBER_OF_CARDS);
                i++;

                if (displayedCard != null) {
                    if (isCardEligibleToBeShown(displayedCard, currentAccount)) {
                        // An eligible card that can't be shown yet ends the scan with null before
                        // the position is stored, so the next call retries that same card instead
                        // of skipping past it.
                        if (!canShowCard(displayedCard)) {
                            return null;
                        }
                        eligibleCard = displayedCard;
                        break;
                    }
                }
            }

            // Example: starting at 1 with the clip card ineligible and the camera card eligible
            // and showable, the camera card is returned and 3 is stored; if nothing qualifies, 4
            // is stored and later calls scan nothing.
            AppPrefs.hvaCardPosition.setValue(i);
        }

        return eligibleCard;
    }


    /**
     * Returns whether an HVA card, only other cards, or no card holder is shown in the given context.
     *
     * @param activity        activity context
     * @param currentAccount  the current Account in use
     * @param options         a CardHolder object containing options.
     */
    private static int getHvaCardState(Activity activity, Account2 currentAccount, MessageManager.CardHolder options) {
        MessageCard.CardType[] displayedCards = getCards();

        if (displayedCards == null) {
            return INVALID_STATE;
        }

        // Built once from the series array and kept until resetPrefs clears it.
        if (sMessageCardIds == null) {
            sMessageCardIds = new HashSet<String>();

            for (MessageCard.CardType card : displayedCards) {
                sMessageCardIds.add(card.getId());
            }
        }

        // Building the holder view is how the visible cards are found; a null holder means no card
        // holder is shown.
        final ViewGroup cardHolderView = MessageManager.getInstance().buildCardHolderView(activity, currentAccount, options);
        if (cardHolderView != null) {
            for (int i = 0, childCount = cardHolderView.getChildCount(); i < childCount; i++) {
                final View childView = cardHolderView.getChildAt(i);

                // Each card view carries its CardType as its tag; the first child whose id is in
                // the set returns HVA_CARD_VISIBLE.
                if (childView.getTag() instanceof MessageCard.CardType) {
                    String childCardString = ((MessageCard.CardType) childView.getTag()).getId();

                    if (sMessageCardIds.contains(childCardString)) {
                        return HVA_CARD_VISIBLE;
                    }
                }
            }
        } else {
            return NO_CARD_VISIBLE;
        }

        // Reached when the holder has children but none is an HVA card, and also when it has no
        // children at all.
        return OTHER_CARDS_VISIBLE;
    }

    /**
     * Checks if a user is eligible to see an HVA card, that is, if any of the cards is eligible to be shown.
     *
     * @param currentAccount The user's account
     */
    @VisibleForTesting
    protected static Single<Boolean> getUserEligibility(final Account2 currentAccount) {
        // Runs on the IO scheduler, and the result is delivered on the main thread.
        Callable<Boolean> eligible = new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                boolean isEligible = false;
                MessageCard.CardType[] desiredCards = getCards();

                // Even if we hit an eligible card early, we still iterate through them all to get reporting information.
                for (MessageCard.CardType card : desiredCards) {
                    if (isCardEligibleToBeShown(card, currentAccount)) {
                        logEvent(card.getGaEventTag(), "eligible");
                        isEligible = true;
                    } else {
                        logEvent(card.getGaEventTag(), "ineligible");
                    }
                }

                // True if at least one of the four cards qualifies.
                return isEligible;
            }
        };

        return RxJavaPlugins.onAssembly(new SingleFromCallable<>(eligible))
                .subscribeOn(RxSchedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Camera and photos library cards qualify while their AppPrefs timestamps are absent, the clip
     * card while the stored web clip time is 0, and the desktop card while DesktopUtil reports its
     * promo as not shown.
     */
    private static boolean isCardEligibleToBeShown(MessageCard.CardType cardType, Account2 currentAccount) {
        switch (cardType) {
            case HVA_CAMERA_CARD_EXISTING:
                return !AppPrefs.hvaCameraLastUsedTimestamp.exists();
            case HVA_DESKTOP_CARD_EXISTING:
                boolean downloaded = false;
                try {
                    downloaded = DesktopUtil.hasDesktopPromoShown(currentAccount);
                } catch (Exception e) {
                    return true;
                }

                return !downloaded;
            case HVA_CLIP_CARD_EXISTING:
                // A missing preference reads as 0L, so an account with no recorded web clip
                // qualifies.
                return AppPreferences.getLong("PREFS_LAST_WEB_CLIP_TIME", 0L) == 0;
            case HVA_PHOTOS_LIBRARY_CARD_EXISTING:
                return !AppPrefs.hvaPhotosLibraryUsedTimestamp.exists();
            default:
                // Card types outside the series never qualify.
                return false;
        }
    }

    public static boolean isCardSeriesActive() {
        AppPrefs.TimestampPref startTime = AppPrefs.hvaExistingUserStartTimestamp;
        // The series lasts 28 days from the start timestamp set in showCardIfUserEligible; without
        // that timestamp it is inactive.
        return startTime.exists() && !startTime.isOlderThan(TimeUtils.daysToMillis(28));
    }

    public static void logEvent(String eventName, String action) {
        Tracker.trackEvent("hva_card", eventName, action);
    }

    /**
     * Resets the prefs recording that the user has used the camera, the photos library and the web clipper.
     */
    public static void resetCardsUsedPrefs() {
        // Clearing these markers makes the camera, photos library and clip cards eligible again;
        // the desktop card depends on DesktopUtil alone.
        AppPrefs.hvaCameraLastUsedTimestamp.remove();
        AppPrefs.hvaPhotosLibraryUsedTimestamp.remove();
        AppPreferences.writeLong("PREFS_LAST_WEB_CLIP_TIME", 0L);
    }

    public static void resetPrefs() {
        // Clears the pacing state read by getEligibleCard and drops the cached id set so
        // getHvaCardState rebuilds it.
        AppPrefs.hvaCardLastSeenTime.remove();
        AppPrefs.hvaCardPosition.remove();
        sMessageCardIds = null;
    }

    private static void showCard(Activity activity, Account2 currentAccount, MessageManager.CardHolder options) {
        // The position is read once and passed by value to both steps, so dismissal and lookup use
        // the same starting point even though getEligibleCard later overwrites the stored value.
        int hvaCardIndex = AppPrefs.hvaCardPosition.getValue();
        int cardState = getHvaCardState(activity, currentAccount, options);

        if (cardState == HVA_CARD_VISIBLE) {
            // An HVA card is shown, so dismiss the previous card and show the next one.
            dismissPreviousCard(hvaCardIndex, currentAccount);
            showNewCardIfEligible(hvaCardIndex, currentAccount);
        } else if (cardState == NO_CARD_VISIBLE) {
            // An empty holder only gets a new card; when other cards are showing, or the state is
            // invalid, nothing happens.
            showNewCardIfEligible(hvaCardIndex, currentAccount);
        }
    }

    /**
     * Handles showing the corresponding HVA card for the existing user group.
     * If the user is known to be eligible and the card series has started, the next card is shown;
     * if the user's eligibility hasn't been decided yet, it is checked first.
     *
     * @param activity        activity context
     * @param currentAccount  the current Account in use
     * @param options         a CardHolder object containing options.
     */
    public static void showCardExistingUser(Activity activity, Account2 currentAccount,
                                            MessageManager.CardHolder options) {
        AppPrefs.BooleanPref existingUserEligibleForHva = AppPrefs.existingUserEligibleForHva;

        // Known-eligible users whose series has started go straight to showCard; a stored false,
        // or true without a start time, shows nothing.
        if (existingUserEligibleForHva.getValue() && AppPrefs.hvaExistingUserStartTimestamp.exists()) {
            showCard(activity, currentAccount, options);
        } else if (!existingUserEligibleForHva.exists()) {
            // Reached only while the flag has never been stored, so the background check repeats
            // on each call until it yields a result.
            showCardIfUserEligible(activity, currentAccount, options);
        }
    }

    private static void showCardIfUserEligible(final Activity activity, final Account2 currentAccount,
                                               final MessageManager.CardHolder options) {
        long lastLoginTime = currentAccount.getAccountInfo().getLoginDate();

        // Only accounts with a set login date older than 30 days are checked; otherwise the flag
        // stays unset and the check is tried again on a later call.
        if (lastLoginTime != 0 && TimeUtils.isOlderThan(lastLoginTime, TimeUtils.daysToMillis(30))) {
            getUserEligibility(currentAccount).subscribe(new DisposableSingleObserver<Boolean>() {
                @Override
                public void onSuccess(Boolean aBoolean) {
                    if (aBoolean) {
                        // A new series starts here: pacing state is cleared and the 28-day window
                        // opens now, before the first card is shown.
                        resetPrefs();
                        AppPrefs.hvaExistingUserStartTimestamp.markNow();
                        showCard(activity, currentAccount, options);
                    }

                    // Stored for both outcomes, so after one successful check showCardExistingUser
                    // stops calling this method; an error leaves the flag unset.
                    AppPrefs.existingUserEligibleForHva.setValue(aBoolean);
                }

                @Override
                public void onError(Throwable e) {
                }
            });
        }
    }

    /**
     * Looks up the next eligible HVA card in the background and shows it.
     *
     * @param hvaCardIndex    the position in the series to start from
     * @param currentAccount  the current account
     */
    private static void showNewCardIfEligible(final int hvaCardIndex, final Account2 currentAccount) {
        final Callable<MessageCard.CardType> eligibleCard = new Callable<MessageCard.CardType>() {
            @Override
            public MessageCard.CardType call() throws Exception {
                return getEligibleCard(hvaCardIndex, currentAccount);
            }
        };

        // getEligibleCard reads and writes prefs on the IO thread, and the card is shown on the
        // main thread. RxJava 2 rejects a null from the callable as an error, which lands in the
        // empty onError, so no card is shown.
        RxJavaPlugins.onAssembly(new SingleFromCallable<>(eligibleCard))
                .subscribeOn(RxSchedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<MessageCard.CardType>() {
                    @Override
                    public void onSuccess(MessageCard.CardType cardType) {
                        HvaCards.showCard(cardType, currentAccount);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                    }
                });
    }

    @Override
    public void dismissed(Context context, Account2 account, MessageCard.CardType cardType, boolean userInitiated) {
    }

    @Override
    public String getBody(Context context, Account2 account, MessageCard.CardType id) {
        switch (id) {
            case HVA_DESKTOP_CARD_EXISTING:
                return context.getResources().getString(R.string.hva_desktop_card_body);
            case HVA_CLIP_CARD_EXISTING:
                return context.getResources().getString(R.string.hva_clip_card_body);
            case HVA_CAMERA_CARD_EXISTING:
                return context.getResources().getString(R.string.hva_camera_card_body);
            case HVA_PHOTOS_LIBRARY_CARD_EXISTING:
                return context.getResources().getString(R.string.hva_library_card_body);
            default:
                return null;
        }
    }

    @Override
    public CardViewCreator.CardSource getCardActions(final Activity activity, Account2 account, MessageCard.CardType card) {
        if (mCardActionsUtil == null) {
            mCardActionsUtil = new CardActions(activity, account);
        }

        // Each action source has one entry: isAvailable carries out the card's action (a tutorial
        // or an email confirmation) and returns true, and getCardId supplies the button label.
        switch (card) {
            case HVA_CAMERA_CARD_EXISTING:
                return new CardViewCreator.CardSource() {
                    @Override
                    public int size() {
                        return 1;
                    }

                    @Override
                    public boolean isAvailable(int id) {
                        mCardActionsUtil.showSkittleTutorial(Skittle.CAMERA, R.string.skittle_tutorial_description_camera);
                        return true;
                    }

                    @Override
                    public String getCardId(int id) {
                        return activity.getResources().getString(R.string.hva_camera_card_action);
                    }
                };
            case HVA_CLIP_CARD_EXISTING:
                return new CardViewCreator.CardSource() {
                    @Override
                    public int size() {
                        return 1;
                    }

                    @Override
                    public boolean isAvailable(int id) {
                        mCardActionsUtil.showWebClipperTutorial();
                        return true;
                    }

                    @Override
                    public String getCardId(int id) {
                        return activity.getResources().getString(R.string.hva_clip_card_action);
                    }
                };
            case HVA_DESKTOP_CARD_EXISTING:
                return new CardViewCreator.CardSource() {
                    @Override
                    public int size() {
                        return 1;
                    }

                    @Override
                    public boolean isAvailable(int id) {
                        mCardActionsUtil.showEmailConfirmation();
                        return true;
                    }

                    @Override
                    public String getCardId(int id) {
                        return activity.getResources().getString(R.string.hva_desktop_card_action);
                    }
                };
            case HVA_PHOTOS_LIBRARY_CARD_EXISTING:
                return new CardViewCreator.CardSource() {
                    @Override
                    public int size() {
                        return 1;
                    }

                    @Override
                    public boolean isAvailable(int id) {
                        mCardActionsUtil.showSkittleTutorial(Skittle.ATTACHMENT, R.string.skittle_tutorial_description_library);
                        return true;
                    }

                    @Override
                    public String getCardId(int id) {
                        return activity.getResources().getString(R.string.hva_library_card_action);
                    }
                };
            default:
                return null;
        }
    }

    @Override
    public CardViewCreator getCustomCard(Activity activity, Account2 account, MessageCard.CardType card) throws Exception {
        // HvaSmallCard is an inner class, so it is created through this producer instance.
        return new HvaSmallCard(activity, account, card);
    }

    @Override
    public int getIcon(Context context, Account2 account, MessageCard.CardType id) {

        switch (id) {
            case HVA_DESKTOP_CARD_EXISTING:
                return R.drawable.vd_hva_desktop;
            case HVA_CLIP_CARD_EXISTING:
                return R.drawable.vd_hva_clip;
            case HVA_CAMERA_CARD_EXISTING:
                return R.drawable.vd_hva_camera;
            case HVA_PHOTOS_LIBRARY_CARD_EXISTING:
                return R.drawable.vd_hva_library;
            default:
                // Card types outside the series have no icon and throw.
                throw new MissingEntryException();
        }
    }

    @Override
    public String getHighlightableBodyText(Context context, Account2 account, MessageCard.CardType id) {
        return null;
    }

    @Override
    public String getTitle(Context context, Account2 account, MessageCard.CardType id) {
        switch (id) {
            case HVA_DESKTOP_CARD_EXISTING:
                return context.getString(R.string.hva_desktop_card_title);
            case HVA_CLIP_CARD_EXISTING:
                return context.getString(R.string.hva_clip_card_title);
            case HVA_CAMERA_CARD_EXISTING:
                return context.getString(R.string.hva_camera_card_title);
            case HVA_PHOTOS_LIBRARY_CARD_EXISTING:
                return context.getString(R.string.hva_library_card_title);
            default:
                return null;
        }
    }

    @Override
    public void shown(Context context, Account2 account, MessageCard.CardType id) {
    }

    @Override
    public void updateStatus(MessageManager manager, Account2 account, MessageCard.CardKey key, Context context) {
    }

    @Override
    public boolean wantToShow(Context context, Account2 account, MessageCard.CardType id) {
        // Returns false for every type; this class puts its cards on screen through
        // MessageManager.showCard instead.
        return false;
    }

    /**
     * Shows the card and records it as seen.
     *
     * @param card The card being shown
     */
    private static void showCard(MessageCard.CardType card, Account2 currentAccount) {
        MessageManager messageManager = MessageManager.getInstance();

        // Resets the state, shows the card, then records two times: the message time read by
        // canShowCard's seven-day check and the last-seen time read by the 24-hour checks.
        messageManager.setMessageState(card, MessageCard.CardState.NOT_SHOWN, false);
        messageManager.showCard(card, currentAccount);
        messageManager.setCardsVisible(true);
        messageManager.setMessageTime(card, System.currentTimeMillis());
        AppPrefs.hvaCardLastSeenTime.markNow();

        logEvent(card.getGaEventTag(), "saw");
    }

    private static int getNumCardImpressions() {
        // Equal to the series length, so one lookup scans at most one pass of the series.
        return TOTAL_NUMBER_OF_CARDS;
    }

    /**
     * Compact view for one HVA card, filled from cardProducer's title, body and icon, with one
     * action button and a close control.
     */
    class HvaSmallCard extends BaseMessageCard {
        HvaSmallCard(Activity activity, Account2 account, MessageCard.CardType card) throws Exception {
            super(activity, account, card);
        }

        @Override
        public View inflateView(Context context, AccountInfo2 account, View layout, ViewGroup holder) {
            final View ret = View.inflate(context, R.layout.stacked_small_card_layout, null);
            ret.setBackgroundResource(R.drawable.message_card_bg);

            // Without a producer, only the bare layout with its background is returned.
            if (cardProducer == null) {
                return ret;
            }

            TextView title = (TextView) ret.findViewById(R.id.title),
                    body = (TextView) ret.findViewById(R.id.body);

            // getDimension already returns pixels, so the size is set in PX units to avoid scaling
            // it a second time.
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.hva_card_title_small));
            body.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.hva_card_body_small));

            title.setVisibility(View.VISIBLE);
            title.setText(cardProducer.getTitle(context, account.getAccount(), message));
            body.setVisibility(View.VISIBLE);
            body.setText(cardProducer.getBody(context, account.getAccount(), message));

            final TextView nextButton = (TextView) ret.findViewById(R.id.next_button);

            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isAvailable(0) carries out the card's action as a side effect; the accept is
                    // logged and the card dismissed only when it returns true, which each source
                    // in getCardActions does.
                    if (cardActions.isAvailable(0)) {
                        logEvent(message.getGaEventTag(), "accepted");
                        dismissCard(message, HvaSmallCard.this.account);
                    }
                }
            });

            nextButton.setText(cardActions.getCardId(0));

            // Places the button below the body text, aligned to the right edge.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.BELOW, R.id.body);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            nextButton.setLayoutParams(lp);

            final View dismisser = ret.findViewById(R.id.dismiss);

            dismisser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The close control logs and dismisses the card without carrying out its
                    // action.
                    logEvent(message.getGaEventTag(), "dismissed");
                    dismissCard(message, HvaSmallCard.this.account);
                }
            });

            ImageView icon = (ImageView) ret.findViewById(R.id.icon);

            if (icon.getId() != View.NO_ID) {
                // getIcon throws for types outside the series, so only HVA card types reach this
                // point safely.
                icon.setImageResource(cardProducer.getIcon(context, account.getAccount(), message));
                icon.setVisibility(View.VISIBLE);
            }

            return ret;
        }
    }
}
