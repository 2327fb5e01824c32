/*
 * Produces a three-entry stacked message that promotes the desktop app, and decides when that
 * stack may appear. updateStatus runs a chain of gates before it moves a BLOCKED state to
 * NOT_SHOWN: active account, state not already COMPLETE, account age, session count, a finished
 * and active desktop upsell check, split-test group, and a combined show count. If the upsell
 * check is finished but inactive, the stack is marked COMPLETE instead. getCardStack builds the
 * stack from the triggering card plus two fixed entries, whose text comes from the stack-entry
 * overloads of getBody and getHighlightableBodyText. The back and complete callbacks share
 * mCardStackWasDismissed so that a dismissed stack is not also tracked as clicked.
 */
package com.evernote.messages;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.client.Account2;
import com.evernote.client.AccountInfo2;
import com.evernote.messages.MessageCard.CardKey;
import com.evernote.messages.MessageCard.CardState;
import com.evernote.messages.MessageCard.CardType;
import com.evernote.util.DesktopUtil;
import com.evernote.util.LocaleUtil;
import com.evernote.util.TimeUtils;
import com.obnevio.R;
import logging2.Logger2;

public class DesktopEducationStackedCard implements CardProducer, CardProducer2 {

    /**
     * shown() and updateStatus() shadow this with a local taken from DesktopPromoHelper, so their
     * messages go to that logger instead.
     */
    protected static final Logger2 LOGGER = Logger2.forTag("DesktopEducationStackedCard");

    public static final String STACK_CARD_1_ID = "and_desktopPromo_stacked_01";
    /**
     * The ids of the second and third entries are matched in getBody and getHighlightableBodyText
     * to choose text; the top entry uses the card type's own id.
     */
    public static final String STACK_CARD_2_ID = "and_desktopPromo_stacked_02";
    public static final String STACK_CARD_3_ID = "and_desktopPromo_stacked_03";

    /**
     * Set only by the back callback and read by the complete callback; nothing in this class
     * clears it, so once set it stays true for this instance.
     */
    protected boolean mCardStackWasDismissed = false;

    @Override
    public boolean wantToShow(Context context, Account2 account, CardType card) {
        LOGGER.debug("wantToShow - called for card = " + card.getId(), null);
        // Only the split-test group is checked here; the account-age, session and count gates live
        // in updateStatus.
        return DesktopPromoHelper.isUserGroupAllowed(account);
    }

    @Nullable
    @Override
    public CardViewCreator.CardSource getCardActions(Activity activity, Account2 account, CardType card) {
        return null;
    }

    @Nullable
    @Override
    public CardViewCreator getCustomCard(Activity activity, Account2 account, MessageCard.CardType card) throws Exception {
        return null;
    }

    @Override
    public void dismissed(Context context, Account2 account, CardType card, boolean restored) {
        LOGGER.debug("dismissed - card = " + card.name(), null);
    }

    @Override
    public void shown(Context context, Account2 account, CardType card) {
        LOGGER.debug("shown - card = " + card.name(), null);
        if (context != null) {
            final Logger2 LOGGER = DesktopPromoHelper.LOGGER;
            LOGGER.debug("desktopEducationCardShown - called for card = " + card.getId(), null);

            // mark the whole stack as complete once the max show count has been reached
            int temp = MessageManager.getInstance().getMessageCount(card);
            if (temp >= card.getMaxCount()) {
                LOGGER.debug("desktopEducationCardShown - hit max count for desktop education card; making all cards as completed", null);
                // The whole stack is tracked under DESKTOP_EDUCATION_STACKED_1, so that state is
                // set whichever card was passed in.
                MessageManager.getInstance().setMessageState(CardType.DESKTOP_EDUCATION_STACKED_1, CardState.COMPLETE, false);
            }
        } else {
            DesktopPromoHelper.LOGGER.error("desktopEducationCardShown - context or card param are null; aborting!", null);
        }

        // Runs even when context is null and the count check above was skipped.
        DesktopPromoHelper.trackAction("saw_message");
    }

    @Override
    public void updateStatus(MessageManager messageManager, Account2 account, CardKey message, Context context) {
        final Logger2 LOGGER = DesktopPromoHelper.LOGGER;
        LOGGER.debug("updateStatus - message = " + (message != null ? message.getId() : "NULL"), null);

        if (!account.isActive()) {
            LOGGER.warn("updateStatus - account not logged in; returning", null);
            return;
        }
        // This check guarantees that the cast to CardType further down cannot fail.
        if (!(message instanceof CardType)) {
            LOGGER.warn("updateStatus - message param is not a Messages.Card object; returning", null);
            return;
        }

        CardState currentState = messageManager.getMessageState(message);
        if (currentState == CardState.COMPLETE) {
            LOGGER.debug("updateStatus - currentState is COMPLETE; returning", null);
            return;
        }

        // don't show if the account was registered less than 10 days ago
        long DAYS_10_IN_MILLIS = TimeUtils.daysToMillis(10);
        long timeDelta = System.currentTimeMillis() - account.getAccountInfo().getAccountCreatedDate();
        if (timeDelta < DAYS_10_IN_MILLIS) {
            LOGGER.warn("updateStatus - account was registered less than 10 days ago; returning", null);
            return;
        }

        // don't show until there have been at least 2 sessions
        long sessionCount = account.getAsyncExecutor().getSessionCount();
        // A session count of 0 or 1 returns here.
        if (sessionCount < 2) {
            LOGGER.warn("updateStatus - session count is too low; returning", null);
            return;
        }

        // we need to wait until DesktopUtil's check has completed
        DesktopUtil.checkDesktopUpsell(account);
        if (!account.getAccountInfo().isDesktopUpsellCheckDone()) {
            LOGGER.debug("updateStatus - isDesktopUpsellCheckDone() returned false; returning", null);
            return;
        }

        // no desktop upsell wanted; mark the stack as complete
        if (!account.getAccountInfo().isDesktopUpsellCheckActive()) {
            // The stack's state is kept on DESKTOP_EDUCATION_STACKED_1, not on the message passed
            // in.
            MessageManager.getInstance().setMessageState(MessageCard.CardType.DESKTOP_EDUCATION_STACKED_1, MessageCard.CardState.COMPLETE, false);
            return;
        }

        if (!DesktopPromoHelper.isUserGroupAllowed(account)) {
            LOGGER.debug("updateStatus - user not in proper split test group; returning", null);
            return;
        }

        // check and see if we've hit the max show count
        int emailCardCount = messageManager.getMessageCount(CardType.DESKTOP_EDUCATION_SEND_EMAIL);
        int downloadLinkCardCount = messageManager.getMessageCount(CardType.DESKTOP_EDUCATION_DOWNLOAD_LINK);
        CardType cardType = (CardType) message;
        // Shows of the email card, the download-link card and this card share one limit, this
        // card's max. Example: 1 + 1 + 1 = 3 against a max of 3 returns here.
        if (emailCardCount + downloadLinkCardCount + (messageManager.getMessageCount(message)) >= cardType.getMaxCount()) {
            LOGGER.debug("updateStatus - already hit max show count; returning", null);
            return;
        }

        // if we made it to here, then we can show the message (or it is already showing)
        LOGGER.debug("updateStatus - okay to show this card; setting message state to NOT_SHOWN", null);
        CardState state = messageManager.getMessageState(message);
        // Only BLOCKED is promoted. NOT_SHOWN, an already showing state and any other state are
        // left as they are, so repeated calls don't reset a visible card.
        if (state == CardState.BLOCKED) {
            LOGGER.debug("updateStatus - message state is blocked, update to NOT_SHOWN.", null);
            messageManager.setMessageState(message, CardState.NOT_SHOWN, false);
        }
    }

    /**
     * The stack-entry overloads below serve individual entries; the CardType overloads above
     * return null or 0.
     */
    @Nullable
    public CardViewCreator.CardSource getCardActions(Activity activity, Account2 account, CardStack.CardStackEntry stackEntry) {
        return null;
    }

    public void dismissed(Context context, Account2 account, CardStack.CardStackEntry stackEntry, boolean restored) {
        LOGGER.debug("dismissed - stackCard = " + stackEntry.getId(), null);
    }

    @Override
    public boolean allowMovingToPreviousCards() {
        return true;
    }

    @Nullable
    @Override
    public String getBody(Context context, Account2 account, CardType card) {
        return null;
    }

    @Override
    public int getIcon(Context context, Account2 account, CardType card) {
        return 0;
    }

    @Nullable
    @Override
    public String getHighlightableBodyText(Context context, Account2 account, CardType card) {
        return null;
    }

    @Nullable
    @Override
    public String getTitle(Context context, Account2 account, CardType card) {
        return null;
    }

    @Nullable
    @Override
    public String getBody(Context context, @NonNull Account2 account, CardStack.CardStackEntry stackCard) {
        // Entries other than the second and third, including the top card, fall through to the
        // warning and get null.
        String ret = null;
        if (STACK_CARD_3_ID.equals(stackCard.getId())) {
            AccountInfo2 info = account.getAccountInfo();
            String username = info.getEmail();
            // With no email, the third entry's body stays null instead of formatting an empty
            // address into the string.
            if (!TextUtils.isEmpty(username)) {
                ret = String.format(Evernote.getAppContext().getString(R.string.desktop_education_stacked_3_body), username);
            }
        }
        else if (STACK_CARD_2_ID.equals(stackCard.getId())) {
            // China accounts get one download address and all other accounts get the other.
            ret = account.getAccountInfo().isChinaAccount() ? "www.cn-site.example/download" : "www.global-site.example/download";
        }
        else {
            LOGGER.warn("getBody - unhandled case; returning null", null);
        }
        return ret;
    }

    @Override
    public int getIcon(Context context, Account2 account, CardStack.CardStackEntry stackCard) {
        return 0;
    }

    @Nullable
    @Override
    public String getHighlightableBodyText(Context context, Account2 account, CardStack.CardStackEntry stackCard) {
        String ret = null;
        // The email returned here is the same value that getBody formats into the third entry's
        // body, so the highlighted span matches that text.
        if (STACK_CARD_3_ID.equals(stackCard.getId())) {
            AccountInfo2 info = account.getAccountInfo();
            ret = info.getEmail();
        }
        return ret;
    }

    @Nullable
    @Override
    public String getTitle(Context context, Account2 account, CardStack.CardStackEntry stackCard) {
        return null;
    }

    @Nullable
    @Override
    public CardStack getCardStack(final Activity activity, final Account2 account, CardType card) {
        // The top entry copies every field from the triggering card type.
        final CardStack.CardStackEntry topCard = new CardStack.CardStackEntry(card.getId(),
                card.getIcon(),
                card.getTitle(),
                card.getBody(),
                card.getCardProducerName(),
                card.getBgColor());

        // The body resource is -1 and the producer is this class; getBody above supplies the text
        // for this entry's id.
        final CardStack.CardStackEntry secondCard = new CardStack.CardStackEntry(STACK_CARD_2_ID,
                R.raw.address_on_browser,
                R.string.desktop_education_stacked_2_title,
                -1,
                this.getClass().getName(),
                R.drawable.desktop_education_card_bg);

        final CardStack.CardStackEntry bottomCard = new CardStack.CardStackEntry(STACK_CARD_3_ID,
                R.raw.install_evernote,
                R.string.desktop_education_stacked_3_title,
                -1,
                this.getClass().getName(),
                R.drawable.desktop_education_card_bg);

        // The stack is tied both to the card shown and to DESKTOP_EDUCATION_STACKED_1, the key
        // whose state the rest of this class sets.
        final CardStack stack = new CardStack(activity, card, CardType.DESKTOP_EDUCATION_STACKED_1);
        stack.addCard(topCard);
        stack.addCard(secondCard);
        stack.addCard(bottomCard);

        stack.setListener(new CardStack.CardStackListener() {});

        // A click is tracked only when the user did not back out; onDesktopEducationComplete runs
        // in both cases.
        stack.setCompleteCallback(new Runnable() {
            @Override
            public void run() {
                LOGGER.debug("getCardStack/setCompleteAction/run - mCardStackWasDismissed = " + mCardStackWasDismissed, null);
                if (!mCardStackWasDismissed) {
                    DesktopPromoHelper.trackAction("clicked_message");
                }
                DesktopUtil.onDesktopEducationComplete(account, "DesktopEducationStackedCard/getCardStack/setCompleteAction");
            }
        });

        stack.setBackCallback(new Runnable() {
            @Override
            public void run() {
                LOGGER.debug("getCardStack/setDismissAction/run - called", null);
                DesktopPromoHelper.trackAction("dismissed_message");

                // remember that the user dismissed this stack
                mCardStackWasDismissed = true;

                stack.finish();
            }
        });

        // start at the first card
        stack.setIndex(0);
        return stack;
    }
}
