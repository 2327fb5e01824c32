/*
 * Supplies the actions for four welcome message cards, each with one action whose label comes from
 * a string resource. Calling isAvailable on a card source performs that card's action. The widget
 * and clipper cards open outside pages, the camera card opens a new note and starts a snapshot
 * tutorial, and the notebooks card shows a drawer tutorial step. Only the widget card can be
 * hidden by wantToShow. Title, icon, body and custom card return null or 0, and the status
 * callbacks do nothing.
 */
package com.evernote.help;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.evernote.AppPrefs;
import com.evernote.client.Account2;
import com.evernote.clipper.ClipperEducationDialogActivity;
import com.evernote.common.util.MarketUtils;
import com.evernote.messages.CardProducer;
import com.evernote.messages.CardViewCreator;
import com.evernote.messages.MessageCard;
import com.evernote.messages.MessageManager;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.util.ToastUtils;
import com.obnevio.R;

import logging2.Logger2;

public class WelcomeCards implements CardProducer {

    protected static final Logger2 LOGGER = Logger2.forClass(WelcomeCards.class);

    @Override
    public CardViewCreator.CardSource getCardActions(final Activity activity, final Account2 account, final MessageCard.CardType cardType) {
        // Any card type other than these four falls through to the null return, so it gets no
        // actions.
        switch (cardType) {
            case WELCOME_WIDGET:
                return new CardViewCreator.CardSource() {
                    // Each source reports exactly one action, so callers are expected to pass only
                    // position 0.
                    public int size() {
                        return 1;
                    }

                    @Override
                    public boolean isAvailable(int position) {
                        // Each call, whatever the position, shows a toast, opens the widget's
                        // store listing and reports false.
                        ToastUtils.show(R.string.card_widget_installing, 1, 0);
                        MarketUtils.openInMarket(activity, MarketUtils.MarketStore.EVERNOTE_WIDGET);
                        return false;
                    }

                    @Override
                    public String getCardId(int position) {
                        return activity.getString(R.string.card_widget_action_0);
                    }
                };
            case WELCOME_CAMERA:
                return new CardViewCreator.CardSource() {
                    public int size() {
                        return 1;
                    }

                    public String getCardId(int position) {
                        // Only position 0 has a label; any other position gets null.
                        if (position == 0) {
                            return activity.getString(R.string.take_a_snapshot);
                        }
                        return null;
                    }

                    public boolean isAvailable(int position) {
                        if (position == 0) {
                            // The tutorial is started for this account before the note editor
                            // opens. The card is marked complete afterwards, and only for position
                            // 0.
                            TutorialManager.INSTANCE.startTutorial(account, TutorialManager.TutorialType.CreateSnapshot);
                            Intent intent = new Intent(activity, NewNoteActivity.class);
                            intent.putExtra("NOTE_TYPE", 1);
                            intent.putExtra("ACTION_CAUSE", 3);
                            activity.startActivity(intent);
                            MessageManager.getInstance()
                                    .setMessageState(cardType, MessageCard.CardState.COMPLETE, false);
                        }
                        return false;
                    }
                };
            case WELCOME_CLIPPER:
                return new CardViewCreator.CardSource() {
                    public int size() {
                        return 1;
                    }

                    public boolean isAvailable(int position) {
                        // Ignores the position and opens the clipper web page on every call.
                        ClipperEducationDialogActivity.launchClipperWebPage(activity, account);
                        return false;
                    }

                    public String getCardId(int position) {
                        return activity.getString(R.string.card_web_clipper_action_0);
                    }
                };
            case WELCOME_USE_NOTEBOOKS:
                return new CardViewCreator.CardSource() {
                    @Override
                    public int size() {
                        return 1;
                    }

                    @Override
                    public String getCardId(int position) {
                        return activity.getString(R.string.show_me_how);
                    }

                    @Override
                    public boolean isAvailable(int position) {
                        // show the OPEN_DRAWER tutorial step, then mark the message as complete
                        final TutorialManager tm = TutorialManager.INSTANCE;
                        final Tutorial.TutorialStep step =
                                tm.loadStep(Tutorial.TutorialStepId.OPEN_DRAWER);
                        // If the step cannot be loaded, nothing is shown and the card is not
                        // marked complete. True is still returned, unlike the other three cards.
                        if (step != null) {
                            step.show();
                            MessageManager.getInstance()
                                    .setMessageState(cardType, MessageCard.CardState.COMPLETE, false);
                        }
                        return true;
                    }
                };
        }
        return null;
    }

    @Override
    public String getTitle(Context context, Account2 account, MessageCard.CardType cardType) {
        return null;
    }

    @Override
    public int getIcon(Context context, Account2 account, MessageCard.CardType cardType) {
        return 0;
    }

    @Override
    public String getBody(Context context, Account2 account, MessageCard.CardType cardType) {
        return null;
    }

    @Override
    public String getHighlightableBodyText(Context context, Account2 account, MessageCard.CardType cardType) {
        return null;
    }

    @Override
    public boolean wantToShow(Context context, Account2 account, MessageCard.CardType cardType) {
        // The widget card is shown only while the stored flag says no widget has been added. Every
        // other type returns true, including types this producer has no actions for.
        switch (cardType) {
            case WELCOME_WIDGET:
                return !AppPrefs.widgetFleUserHasAddedWidget.getValue();
            default:
        }
        return true;
    }

    /**
     * This and the shown and dismissed callbacks are empty, so the producer keeps no state of its
     * own.
     */
    @Override
    public void updateStatus(MessageManager messageManager, Account2 account, MessageCard.CardKey cardKey, Context context) {

    }

    @Override
    public void shown(Context context, Account2 account, MessageCard.CardType cardType) {

    }

    @Override
    public void dismissed(Context context, Account2 account, MessageCard.CardType cardType, boolean isEscHatch) {

    }

    @Override
    public CardViewCreator getCustomCard(Activity activity, Account2 account, MessageCard.CardType cardType) throws Exception {
        return null;
    }
}
