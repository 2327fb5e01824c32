/*
 * Decides which educational message cards to show and builds the buttons for each. It does this
 * for widget, business-card scan, notebook-sharing, context intro, PIN/fingerprint, email and
 * offline-notebook upsell cards. updateStatus records per-card states in the given MessageManager,
 * and wantToShow applies live checks such as feature access, preferences, network reachability and
 * account age. getCardActions returns a small button source per card type; its isAvailable
 * callbacks start the matching screen, set the card state and return a boolean. shown and
 * dismissed keep the three offline-notebook upsell cards exclusive by dismissing the other two.
 * The only mutable state is the share-button timestamp, which debounces taps across a background
 * task.
 */
package com.evernote.help;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.evernote.AppPreferences;
import com.evernote.AppPrefs;
import com.evernote.android.multishotcamera.magic.MagicIntent;
import com.evernote.client.Account2;
import com.evernote.client.AccountInfo2;
import com.evernote.client.tracker.Tracker;
import com.evernote.messages.CardProducer;
import com.evernote.messages.CardViewCreator;
import com.evernote.messages.MessageCard;
import com.evernote.messages.MessageManager;
import com.evernote.messages.OfflineNotebooksUpsellNotificationProducer;
import com.evernote.ui.EvernotePreferenceActivity;
import com.evernote.ui.NewTierCarouselActivity;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.notebook.NotebookQueries;
import com.evernote.ui.pinlock.PinLockHelper;
import com.evernote.ui.SecurityPreferenceFragment;
import com.evernote.ui.widgetfle.WidgetFleActivity;
import com.evernote.util.AccountUtils;
import com.evernote.util.FeatureGate;
import com.evernote.util.LocaleUtil;
import com.evernote.util.ToastUtils;
import com.obnevio.R;

import broadcast.ContentClass;
import logging2.Logger2;
import paywall.PayWallDiscountHelper;
import app.image.ServiceLevel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Card producer that handles several educational cards.
 */
public class EducationalCards implements CardProducer {

    protected static final Logger2 LOGGER = Logger2.forClass(EducationalCards.class);

    /**
     * Returns the offline-notebook card types other than the given one. For
     * OFFLINE_NOTEBOOK_UPSELL the result is [OFFLINE_VER, REMINDER]. For a type outside the group
     * all three are returned, but the only caller checks membership first, so in practice the list
     * always has two entries.
     */
    private List<MessageCard.CardType> getOtherOfflineNotebookCards(MessageCard.CardType cardType) {
        List<MessageCard.CardType> res = new ArrayList<>(2);
        if (cardType != MessageCard.CardType.OFFLINE_NOTEBOOK_UPSELL) {
            res.add(MessageCard.CardType.OFFLINE_NOTEBOOK_UPSELL);
        }
        if (cardType != MessageCard.CardType.OFFLINE_NOTEBOOK_UPSELL_OFFLINE_VER) {
            res.add(MessageCard.CardType.OFFLINE_NOTEBOOK_UPSELL_OFFLINE_VER);
        }
        if (cardType != MessageCard.CardType.OFFLINE_NOTEBOOK_UPSELL_REMINDER) {
            res.add(MessageCard.CardType.OFFLINE_NOTEBOOK_UPSELL_REMINDER);
        }
        return res;
    }

    /**
     * True exactly for the three offline-notebook upsell variants; these are the types that take
     * part in the mutual dismissal.
     */
    private boolean isOfflineNotebookCard(MessageCard.CardType cardType) {
        return cardType == MessageCard.CardType.OFFLINE_NOTEBOOK_UPSELL ||
                cardType == MessageCard.CardType.OFFLINE_NOTEBOOK_UPSELL_OFFLINE_VER ||
                cardType == MessageCard.CardType.OFFLINE_NOTEBOOK_UPSELL_REMINDER;
    }

    /**
     * Dismisses the sibling offline-notebook cards when one of them is shown or dismissed, so at
     * most one variant stays active. Card types outside the group are ignored and nothing is
     * dismissed.
     */
    protected void dismissOtherOfflineNbCards(Account2 account, MessageCard.CardType cardType) {
        if (isOfflineNotebookCard(cardType)) {
            List<MessageCard.CardType> cardTypes = getOtherOfflineNotebookCards(cardType);
            for (MessageCard.CardType mt : cardTypes) {
                MessageManager.getInstance().dismissCard(account, mt, false, true);
            }
        }
    }

    @Override
    public void dismissed(Context context, final Account2 account, final MessageCard.CardType cardType, boolean userDismissed) {
        // Dismissal is handled like showing: siblings are cleared first, then the pending reminder
        // flag is reset so the reminder variant does not come back.
        dismissOtherOfflineNbCards(account, cardType);
        if (cardType == MessageCard.CardType.OFFLINE_NOTEBOOK_UPSELL_REMINDER) {
            // wantToShow only offers the reminder card while this preference is non-null, so
            // setting it to null stops the reminder until something sets it again.
            AppPrefs.OFFLINE_UPSELL_REMINDER.setValue(null);
        }
    }

    @Override
    public String getBody(final Context context, final Account2 account, MessageCard.CardType cardType) {
        // This producer supplies no body, highlighted text, icon, title or custom view. All of its
        // behaviour lives in the actions, status and visibility methods.
        return null;
    }

    @Override
    public String getHighlightableBodyText(Context context, Account2 account, MessageCard.CardType cardType) {
        return null;
    }

    @Override
    public int getIcon(final Context context, final Account2 account, MessageCard.CardType cardType) {
        return 0;
    }

    @Override
    public String getTitle(final Context context, final Account2 account, MessageCard.CardType cardType) {
        return null;
    }

    @Override
    public CardViewCreator getCustomCard(final Activity activity, final Account2 account, final MessageCard.CardType cardType) throws Exception {
        return null;
    }

    @Override
    public CardViewCreator.CardSource getCardActions(final Activity activity, final Account2 account, final MessageCard.CardType cardType) {
        // Every action reads the account, so without one no buttons are built at all.
        if (account == null) {
            return null;
        }
        // Each case returns a source whose size is the number of buttons. getCardId gives the
        // label text for a position, and isAvailable performs that button's action. Card types not
        // listed fall through to the null at the end.
        switch (cardType) {
            case PIN_LOCK_FINGERPRINT: {
                return new CardViewCreator.CardSource() {
                    @Override
                    public String getCardId(int pos) {
                        return activity.getString(R.string.connect);
                    }

                    @Override
                    public boolean isAvailable(int id) {
                        // Opens the preferences screen directly on the security fragment through
                        // the ":android:show_fragment" extra, so the user lands where fingerprint
                        // unlock is configured.
                        final Intent intent = new Intent(activity, EvernotePreferenceActivity.class);
                        intent.putExtra(":android:show_fragment", SecurityPreferenceFragment.class.getName());
                        activity.startActivity(intent);
                        return false;
                    }

                    @Override
                    public int size() {
                        return 1;
                    }
                };
            }
            case WIDGET: {
                return new CardViewCreator.CardSource() {
                    @Override
                    public String getCardId(int pos) {
                        return activity.getString(R.string.card_widget_action_0);
                    }

                    @Override
                    public boolean isAvailable(int id) {
                        // Starts the widget setup screen for this account. The card is not marked
                        // complete here; updateStatus marks it complete later from the
                        // widget-added preference.
                        final Intent intent = new Intent();
                        intent.setClass(activity, WidgetFleActivity.class);
                        AccountUtils.accountManager().putAccountInfo(intent, account);
                        activity.startActivity(intent);
                        return false;
                    }

                    @Override
                    public int size() {
                        return 1;
                    }
                };
            }
            case BUSINESS_CARD:
                return new CardViewCreator.CardSource() {
                    @Override
                    public String getCardId(int pos) {
                        return activity.getString(R.string.card_business_card_action_0);
                    }

                    @Override
                    public boolean isAvailable(int id) {
                        // Location permission is requested only when the GPS/network preference is
                        // on. The camera is forced to start a new note rather than attach to an
                        // existing one.
                        MagicIntent magicIntent = new MagicIntent.Builder()
                                .setAskForLocationPermission(AppPrefs.gpsAndOrNetworkUseEnabled.getValue())
                                .setForceStartNewNoteIntent(true)
                                .build();
                        Intent intent = magicIntent.createIntent(activity);
                        // The card is marked COMPLETE before the camera launches, so updateStatus
                        // will not reconsider it afterwards.
                        MessageManager.getInstance().setMessageState(cardType, MessageCard.CardState.COMPLETE, false);
                        AccountUtils.accountManager().putAccountInfo(intent, account);
                        activity.startActivity(intent);
                        return false;
                    }

                    @Override
                    public int size() {
                        return 1;
                    }
                };
            case SHARE_NB: {
                return new CardViewCreator.CardSource() {

                    @Override
                    public boolean isAvailable(int id) {
                        // Debounces repeated taps. With a tap at t=10000 ms, a second tap at
                        // t=11500 ms is 1500 ms later, which is under 3000, so it is ignored. A
                        // tap at t=13500 ms passes the check even if the first task has not
                        // finished.
                        long time = System.currentTimeMillis();
                        if (time - mShareNotebookClicked < 3000) {
                            return false;
                        }
                        mShareNotebookClicked = time;
                        MessageManager.getInstance().setMessageState(cardType, MessageCard.CardState.COMPLETE, false);
                        // Finding a notebook uses a database cursor, so it runs on the thread
                        // pool. Only the activity launch happens back on the main thread in
                        // onPostExecute.
                        new AsyncTask<Void, Void, Intent>() {
                            @Override
                            protected Intent doInBackground(Void... params) {
                                // Uses the first non-default notebook that has notes, falling back
                                // to the default notebook. The returned pair is (guid, name) and
                                // both parts go into the notebook intent.
                                Pair<String, String> paird = getMostRecentNotebookWithNotes(activity, account.getAccountInfo());
                                Intent i = account.getNoteStoreProvider().createPersonalNotebookIntent(paird.first, paird.second);

                                // Flags the notebook screen as opened from this card so it can go
                                // straight to sharing.
                                i.putExtra("fd_share_notebook", true);
                                AccountUtils.accountManager().putAccountInfo(i, account);
                                return i;
                            }

                            @Override
                            protected void onPostExecute(Intent intent) {
                                activity.startActivity(intent);
                                // Clearing the timestamp after launch lets the next tap through at
                                // once instead of waiting out the rest of the 3000 ms window.
                                mShareNotebookClicked = 0;
                            }
                        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        return false;
                    }

                    @Override
                    public String getCardId(int pos) {
                        return activity.getString(R.string.card_share_action_0);
                    }

                    @Override
                    public int size() {
                        return 1;
                    }
                };
            }

            case CONTEXT_INTRO:
            case CONTEXT_INTRO_JP: {
                return new CardViewCreator.CardSource() {
                    @Override
                    public String getCardId(int pos) {
                        // Position 0 is the learn-more link and position 1 dismisses the card. Any
                        // other position reuses the position 0 label.
                        switch (pos) {
                            case 0:
                                return activity.getString(R.string.card_context_action_0);
                            case 1:
                                return activity.getString(R.string.card_context_action_1);
                            default:
                                return activity.getString(R.string.card_context_action_0);
                        }
                    }

                    @Override
                    public boolean isAvailable(int pos) {
                        switch (pos) {
                            case 0: {
                                final Intent newIntent = new Intent(Intent.ACTION_VIEW);
                                // China accounts get a separate help URL; all other accounts share
                                // one URL. Both carry the same tracking query parameters.
                                String contextUrl = account.getAccountInfo().isChinaAccount()
                                        ? "https://www.notes-cn.example/context/faq/?utm_source=notes_app&utm_medium=android"
                                        : "https://notes.example/context-redirect?utm_source=notes_app&utm_medium=android";
                                newIntent.setData(Uri.parse(contextUrl));
                                AccountUtils.accountManager().putAccountInfo(newIntent, account);
                                activity.startActivity(newIntent);
                                return false;
                            }
                            case 1:
                                // Dismissing sets USER_DISMISSED. updateStatus then keeps the card
                                // hidden once its shown count reaches the type's maximum.
                                MessageManager.getInstance().setMessageState(cardType, MessageCard.CardState.USER_DISMISSED, false);
                                return true;
                        }
                        // Positions other than 0 and 1 do nothing and return true.
                        return true;
                    }

                    @Override
                    public int size() {
                        return 2;
                    }
                };
            }
            case OFFLINE_NOTEBOOK_UPSELL_REMINDER:
            case OFFLINE_NOTEBOOK_UPSELL: {

                // Only the base upsell variant reports the saw_upsell event; the reminder variant
                // shares the buttons but is not tracked here.
                if (cardType == MessageCard.CardType.OFFLINE_NOTEBOOK_UPSELL) {
                    Tracker.trackEvent(Tracker.getCategory(account.getAccountType()), "saw_upsell", "rglr_offline_card_intro");
                }

                return new CardViewCreator.CardSource() {
                    @Override
                    public String getCardId(int pos) {
                        switch (pos) {
                            case 0:
                                return activity.getString(R.string.card_not_now);
                            case 1: {
                                String string = activity.getString(R.string.upgrade);
                                // A non-empty discount text from the paywall helper replaces the
                                // plain upgrade label; an empty or null text keeps the label.
                                String payPrice = PayWallDiscountHelper.getDiscountText("paywall_discount_offline_notebook");
                                if (!TextUtils.isEmpty(payPrice)) {
                                    string = payPrice;
                                }
                                return string;
                            }
                            default:
                                // Only positions 0 and 1 have labels, which matches size() of 2.
                                return null;
                        }
                    }

                    @Override
                    public boolean isAvailable(int pos) {
                        switch (pos) {
                            case 0:
                                MessageManager.getInstance().setMessageState(cardType, MessageCard.CardState.USER_DISMISSED, false);
                                return true;
                            case 1: {
                                if (cardType == MessageCard.CardType.OFFLINE_NOTEBOOK_UPSELL) {
                                    Tracker.trackEvent(Tracker.getCategory(account.getAccountType()), "accepted_upsell", "rglr_offline_card_intro");
                                }
                                // The default paywall code is used unless a non-empty promotion
                                // code is configured for the offline-notebook discount, in which
                                // case the promotion code is passed instead.
                                String paywallCode = "rglr_offline_card_intro";
                                String promotionCode = PayWallDiscountHelper.getPromotionCode("paywall_discount_offline_notebook");
                                if (!TextUtils.isEmpty(promotionCode)) {
                                    paywallCode = promotionCode;
                                }
                                // Opens the tier carousel at the PLUS level with the OFFLINE
                                // feature highlighted. The card is then set to USER_DISMISSED so
                                // it is not offered again right away.
                                final Intent intent = NewTierCarouselActivity.newIntent(account, activity, true, ServiceLevel.PLUS, paywallCode);
                                NewTierCarouselActivity.addHighlightedFeatureToIntent(intent, "OFFLINE");
                                activity.startActivity(intent);
                                MessageManager.getInstance().setMessageState(cardType, MessageCard.CardState.USER_DISMISSED, false);
                                return true;
                            }
                        }
                        return true;
                    }

                    @Override
                    public int size() {
                        return 2;
                    }
                };
            }
            case OFFLINE_NOTEBOOK_UPSELL_OFFLINE_VER: {
                // Tracked each time the buttons are built for this variant. wantToShow only allows
                // it while the network is unreachable.
                Tracker.trackEvent(Tracker.getCategory(account.getAccountType()), "saw_upsell", "ctxt_offline_card_isOffline");

                return new CardViewCreator.CardSource() {
                    @Override
                    public String getCardId(int pos) {
                        switch (pos) {
                            case 0:
                                return activity.getString(R.string.got_it);
                            case 1:
                                return activity.getString(R.string.remind_me);
                            default:
                                return activity.getString(R.string.remind_me);
                        }
                    }

                    @Override
                    public boolean isAvailable(int pos) {
                        switch (pos) {
                            case 0:
                                MessageManager.getInstance().setMessageState(cardType, MessageCard.CardState.USER_DISMISSED, false);
                                return true;
                            case 1: {
                                Tracker.trackEvent(Tracker.getCategory(account.getAccountType()), "accepted_reminder", "ctxt_offline_card_isOffline");
                                // Accepting the reminder turns on the offline-upsell notifications
                                // and confirms with a long toast. The card itself is dismissed
                                // just like "got it".
                                OfflineNotebooksUpsellNotificationProducer.setWantToShowNotifications(true);
                                ToastUtils.show(R.string.toast_we_will_remind_you_later, Toast.LENGTH_LONG, 0);
                                MessageManager.getInstance().setMessageState(cardType, MessageCard.CardState.USER_DISMISSED, false);
                                return true;
                            }
                        }
                        return true;
                    }

                    @Override
                    public int size() {
                        return 2;
                    }
                };
            }
            case EMAIL_TO_EVERNOTE: {
                return new CardViewCreator.CardSource() {
                    @Override
                    public String getCardId(int pos) {
                        return activity.getString(R.string.card_email_action_0);
                    }

                    @Override
                    public boolean isAvailable(int id) {
                        // Pre-fills a new contact with the account's email address under a fixed
                        // display name, localized for China accounts, so the user can save the
                        // address.
                        String addr = account.getAccountInfo().getEmail();
                        Intent newContact = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);

                        String displayName = "Memo Box";
                        if (account.getAccountInfo().isChinaAccount()) {
                            displayName = "备忘盒";
                        }
                        newContact.putExtra(ContactsContract.Intents.Insert.NAME, displayName);
                        newContact.putExtra(ContactsContract.Intents.Insert.EMAIL, addr);

                        AccountUtils.accountManager().putAccountInfo(newContact, account);
                        // A negative request code means Android delivers no result back to the
                        // activity.
                        activity.startActivityForResult(newContact, -1);

                        // The email card is marked COMPLETE as soon as the contact editor is
                        // launched, whether or not the contact is actually saved.
                        MessageManager.getInstance().setMessageState(MessageCard.CardType.EMAIL_TO_EVERNOTE, MessageCard.CardState.COMPLETE, false);
                        return false;
                    }

                    @Override
                    public int size() {
                        return 1;
                    }
                };
            }
        }

        // Reached for every card type that has no case above, such as TUTORIAL_PIN_LOCK.
        return null;
    }

    /**
     * Time in ms of the last accepted share tap, or 0 once the launch has finished. It is volatile
     * because it is written both in the tap handler and in onPostExecute.
     */
    protected volatile long mShareNotebookClicked;

    @Override
    public void shown(Context context, final Account2 account, final MessageCard.CardType cardType) {
        // Showing any offline-notebook variant dismisses the other two. Showing the reminder also
        // consumes its pending flag, so it is displayed at most once per flag set.
        dismissOtherOfflineNbCards(account, cardType);
        if (cardType == MessageCard.CardType.OFFLINE_NOTEBOOK_UPSELL_REMINDER) {
            AppPrefs.OFFLINE_UPSELL_REMINDER.setValue(null);
        }

        if (cardType == MessageCard.CardType.QUICK_NOTE_NOTIFICATION_CARD) {
            // Only the quick-note notification card reports a shown event; other types are not
            // tracked here.
            Tracker.trackEvent("card_intro", "notification_quick_note_widget", "shown", 0);
        }
    }

    @Override
    public void updateStatus(MessageManager messageManager, Account2 account, MessageCard.CardKey cardKey, Context context) {
        if (account == null) {
            return;
        }

        if (cardKey instanceof MessageCard.CardType) {
            final MessageCard.CardType cardType = (MessageCard.CardType) cardKey;

            // A COMPLETE card is never re-evaluated. A dismissed card is re-evaluated only while
            // its shown count is below the type's maximum; for example, with a maximum of 2 and a
            // count of 2 it stays dismissed.
            MessageCard.CardState state = messageManager.getMessageState(cardKey);
            if (state == MessageCard.CardState.COMPLETE) {
                return;
            }

            if (state == MessageCard.CardState.DISMISSED || state == MessageCard.CardState.USER_DISMISSED) {
                if (messageManager.getMessageCount(cardKey) >= cardType.getMaxCount()) {
                    return;
                }
            }

            switch (cardType) {
                case WIDGET: {
                    boolean widgetAdded = AppPrefs.widgetFleUserHasAddedWidget.getValue();
                    // The widget card becomes COMPLETE once the user has added a widget; otherwise
                    // it is reset to NOT_SHOWN so it can appear.
                    messageManager.setMessageState(cardType, widgetAdded ? MessageCard.CardState.COMPLETE : MessageCard.CardState.NOT_SHOWN, false);
                    break;
                }
                case BUSINESS_CARD: {
                    boolean showCard = false;
                    // A value of 0 or less means the contact scanner has never been used. For
                    // example, a last scan 45 days ago is before the 30-day cutoff and gives
                    // NOT_SHOWN, while one 10 days ago gives BLOCKED.
                    long lastScanned = account.getUiHelper().getLastUsedTime(ContentClass.CONTACT);
                    if (lastScanned <= 0) {
                        // never used
                        showCard = true;
                    } else {
                        long date = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(30);
                        if (lastScanned < date) {
                            // not used in the last 30 days
                            showCard = true;
                        }
                    }
                    messageManager.setMessageState(cardType, showCard ? MessageCard.CardState.NOT_SHOWN : MessageCard.CardState.BLOCKED, false);
                    break;
                }
                case SHARE_NB: {
                    // Uses the same rule as wantToShow: the account age must exceed 1 and the user
                    // must own fewer than 3 shared notebooks, otherwise the card is BLOCKED.
                    if (account.getAccountInfo().getAccountAge() > 1 && account.getNoteStoreProvider().countOwnedSharedNotebooks() < 3) {
                        messageManager.setMessageState(cardType, MessageCard.CardState.NOT_SHOWN, false);
                    } else {
                        messageManager.setMessageState(cardType, MessageCard.CardState.BLOCKED, false);
                    }
                    break;
                }
                // Other card types keep whatever state the manager already holds.
                default:
                    break;
            }
        }
    }

    @Override
    public boolean wantToShow(Context context, final Account2 account, final MessageCard.CardType cardType) {
        SharedPreferences appPrefs = AppPreferences.getAppPreferences(context);
        // A global preference turns off every educational card, before any per-type check runs.
        if (appPrefs.getBoolean("USER_EDUCATION_TIPS_OFF", false)) {
            return false;
        }

        if (account == null) {
            return false;
        }

        switch (cardType) {
            case TUTORIAL_PIN_LOCK: {
                boolean isAlreadyConfigured = PinLockHelper.isPinSet(context);
                return !isAlreadyConfigured;
            }
            case CONTEXT_INTRO:
            case CONTEXT_INTRO_JP: {
                // Both context intro variants depend only on access to the CONTEXT feature.
                return AccountUtils.features().checkFeatureAccess(FeatureGate.FeatureType.CONTEXT, account);
            }
            case WIDGET: {
                boolean wantToShow;
                boolean widgetAdded = AppPrefs.widgetFleUserHasAddedWidget.getValue();
                wantToShow = !widgetAdded;
                return wantToShow;
            }
            case BUSINESS_CARD: {
                return AccountUtils.features().checkFeatureAccess(FeatureGate.FeatureType.BUSINESS_CARD_CAMERA, account);
            }
            case SHARE_NB: {
                boolean shouldShow = false;
                // The owned-shared-notebook count is only queried for accounts older than 1, which
                // skips a store query for new accounts.
                boolean old = (account.getAccountInfo().getAccountAge() > 1);
                if (old) {
                    shouldShow = account.getNoteStoreProvider().countOwnedSharedNotebooks() < 3;
                }
                return shouldShow;
            }
            //** OFFLINE NOTEBOOK UPSELL
            case OFFLINE_NOTEBOOK_UPSELL_OFFLINE_VER: {
                // The offline variant is shown only to users without offline-notebook access and
                // only while the network is unreachable. The reminder variant requires the
                // opposite network state.
                boolean showIt = !AccountUtils.features().checkFeatureAccess(FeatureGate.FeatureType.OFFLINE_NOTEBOOK, account);
                showIt = showIt && DisplayUtils.isNetworkUnreachable(context);
                return showIt;
            }
            case OFFLINE_NOTEBOOK_UPSELL_REMINDER: {
                boolean showIt = !AccountUtils.features().checkFeatureAccess(FeatureGate.FeatureType.OFFLINE_NOTEBOOK, account);
                showIt = showIt && (!DisplayUtils.isNetworkUnreachable(context));
                // The reminder also needs a pending reminder value. shown and dismissed clear that
                // value.
                showIt = showIt && (AppPrefs.OFFLINE_UPSELL_REMINDER.getValue() != null);
                return showIt;
            }
            case OFFLINE_NOTEBOOK_UPSELL: {
                boolean showIt = !AccountUtils.features().checkFeatureAccess(FeatureGate.FeatureType.OFFLINE_NOTEBOOK, account);
                return showIt;
            }
            case PIN_LOCK_FINGERPRINT: {
                // Shown only when the fingerprint feature is available and fingerprint unlock has
                // not already been turned on.
                return AccountUtils.features().checkFeatureAccess(FeatureGate.FeatureType.FINGERPRINT, account) && !(AppPrefs.PIN_LOCK_FINGERPRINT_ENABLED.getValue());
            }
        }

        // Types without a case, including the email and quick-note cards, are always allowed once
        // the global and account checks pass.
        return true;
    }

    /**
     * Returns the guid and name of the first queried notebook, other than the current one, that has
     * at least 1 note in it; falls back to the current notebook.
     */
    protected static Pair<String, String> getMostRecentNotebookWithNotes(Context activity, @NonNull AccountInfo2 accountInfo) {
        // qr stays null if the query throws, so the finally block only closes a cursor that was
        // actually obtained.
        NotebookQueries.NotebookQueryResult qr = null;
        // The account's default notebook guid is the notebook to skip and the fallback. If it is
        // null, the equals call throws inside the try and the fallback below is used.
        String currentNotebookGuid = accountInfo.getDefaultNotebookGuid();
        try {
            // Column 1 holds the name, 2 the guid and 3 the note count, as read below. Rows are
            // scanned in query order and the first match wins.
            qr = accountInfo.getAccount().getNoteStoreProvider().getNotebookListItem(4, false, true, false);
            if (qr.cursor.moveToFirst()) {
                do {
                    int noteCount = qr.cursor.getInt(3);
                    String guid = qr.cursor.getString(2);
                    if (noteCount > 0 && !currentNotebookGuid.equals(guid)) {
                        // Returning here still runs the finally block, so the cursor is closed on
                        // this path too.
                        return Pair.create(guid, qr.cursor.getString(1));
                    }
                } while (qr.cursor.moveToNext());
            }
        } catch (Exception e) {
            // fall through
        } finally {
            if (qr != null) {
                qr.cursor.close();
            }
        }
        // Reached when no other notebook has notes, when the cursor is empty, or when any
        // exception occurred. Returns the default notebook's guid with its name or share name.
        return Pair.create(currentNotebookGuid, accountInfo.getAccount().getNoteStoreProvider().getNotebookNameOrShareName(currentNotebookGuid, false));
    }
}
