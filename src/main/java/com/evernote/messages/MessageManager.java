/*
 * Decides which in-app message cards, dialogs and system notifications to show, and records each
 * message's lifecycle in one private SharedPreferences file. Each message key has three
 * preferences: a state, a show count and a timestamp. getMessageState, saveMessageState and the
 * setMessage* helpers read and write these. The selection logic for cards (buildCardHolderView),
 * dialogs (showDialog and tryShowDialog) and notifications (showQueuedNotifications and
 * showNotification) decides from those values and from the producer object each key supplies.
 * Registered CardHolder objects are told to refresh on the main thread after changes, and
 * refreshFromEvent runs producer status updates off the main thread before that refresh.
 */
package com.evernote.messages;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.evernote.AppPrefs;
import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.android.job.JobRequest;
import com.evernote.client.Account2;
import com.evernote.client.SessionManager;
import com.evernote.client.tracker.Tracker;
import com.evernote.help.TutorialManager;
import com.evernote.messages.promo.PromotionsProducer;
import com.evernote.messages.promo.TSDProducer;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.AccountUtils;
import com.evernote.util.CollectionUtil;
import com.evernote.util.CrashReporter;
import com.evernote.util.DiagnosticReport;
import com.evernote.util.DisplayUtil;
import com.evernote.util.NotificationUtil;
import com.evernote.util.SnackbarUtil;
import com.evernote.util.TimeUtils;
import com.obnevio.R;
import com.obnevio.main.activity.MainActivity;

import crashlog.CrashLog;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.operators.completable.CompletableCreate;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import logging2.Logger2;
import lombok.SneakyThrows;
import app.marketing.PromotionManager;
import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.plugins.RxJavaPlugins;
import schedulers.RxSchedulers;
import app.userclient.TsdEligibility;
import tsd.TsdTiming;
import tsd.TsdVariation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implements CardShowInfo so the manager itself can be handed to a trigger's showDialog as the
 * callback, as tryShowDialog, tryShowTsdDialog and showDialog do with this.
 */
public class MessageManager implements MessageCard.CardShowContext.CardShowInfo {

    protected static final Logger2 LOG = Logger2.forClass(MessageManager.class);

    /**
     * Context taken once in the constructor from Evernote.getAppContext(); it is used for
     * preferences, the notification manager, resources and the card layouts built here.
     */
    protected Context context;

    /**
     * Store for every message's state, count and time preferences, plus the shared keys
     * LAST_TIME_CARD_DISMISSED, CardDelayUntil and dialog_last_shown_to_prevent_dupes;
     * clearPreferences wipes all of them at once.
     */
    private SharedPreferences prefs;

    /**
     * Registered holders mapped to the layout last built for them, or null until one is built.
     * Insertion order is kept, so re-registering moves a holder to the end. Every access in this
     * class synchronizes on the map itself.
     */
    private LinkedHashMap<CardHolder, LinearLayout> cardHolders = new LinkedHashMap<CardHolder, LinearLayout>();

    /**
     * Set when tryShowDialog shows a dialog and cleared only by setDialogState; while it is set,
     * showDialog only tries to relaunch a dialog already in SHOWING state, or the TSD dialog, and
     * never starts the normal selection.
     */
    private boolean dialogShowing;

    /**
     * When false, layouts built by buildCardHolderView are set to GONE; setCardsVisible changes it
     * and refreshes the holders.
     */
    private boolean cardsVisible = true;

    /**
     * Handle of the last background refresh; it is disposed before a new refresh starts, and the
     * task checks isDisposed between producers, so an older refresh stops early.
     */
    private Disposable refreshDisposable;

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed object
     * to other threads.
     */
    private static volatile MessageManager instance;

    /**
     * Limits the perk_card tracking event to once per instance: the first build of a custom card
     * while cards are visible.
     */
    private boolean perkCardShown = false;

    @SneakyThrows
    private MessageManager() {
        context = Evernote.getAppContext();

        prefs = context.getSharedPreferences("message_manager.pref", Context.MODE_PRIVATE);

        if (AccountUtils.features().isEnabled()) {
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                try {
                    MessageCard.CardShowContext.verify();
                    MessageCard.NotificationType.verify();
                    MessageCard.CardType.verify();
                } catch (Exception e) {
                    LOG.error("INVALID CLASS NAME IN MESSAGE DEFINITION", e);
                    throw e;
                }
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @SneakyThrows
                    @Override
                    public void run() {
                        try {
                            MessageCard.CardShowContext.verify();
                            MessageCard.NotificationType.verify();
                            MessageCard.CardType.verify();
                        } catch (Exception e) {
                            LOG.error("INVALID CLASS NAME IN MESSAGE DEFINITION", e);
                            throw e;
                        }
                    }
                });
            }
        }
    }

    /**
     * A view host for message cards. refreshView is called on the main thread by
     * refreshCardHolderViews. getCardHolderType must return 1, 2 or 3, or buildCardHolderView
     * builds nothing for the holder.
     */
    public interface CardHolder {

        void refreshView();

        int getCardHolderType();

    }

    /**
     * Enabling only reopens a message whose state is BLOCKED, COMPLETE, DISMISSED_FOREVER or
     * USER_DISMISSED. It resets that message to NOT_SHOWN and does not refresh any views. Any
     * other current state makes the enable request a logged no-op. Disabling sets BLOCKED, zeroes
     * the show count and refreshes holders so that a visible card can be removed.
     */
    public static void setMessageStateEnabled(MessageCard.CardKey message, boolean state) {
        if (message == null) {
            LOG.warn("setMessageStateEnabled - message param is null; aborting", null);
            return;
        }

        MessageManager instance = getInstance();

        if (instance == null) {
            LOG.warn("setMessageStateEnabled - MessageManager getInstance() returned null; aborting", null);
            return;
        }

        MessageCard.CardState curState = instance.getMessageState(message);

        if (curState == null) {
            LOG.warn("setMessageStateEnabled - getState returned null; aborting", null);
            return;
        }

        if (state) {
            if (curState != MessageCard.CardState.BLOCKED && curState != MessageCard.CardState.COMPLETE
                    && curState != MessageCard.CardState.DISMISSED_FOREVER
                    && curState != MessageCard.CardState.USER_DISMISSED) {
                LOG.warn("setMessageStateEnabled - requested enable, but other conditions not met!", null);
                return;
            } else {
                // The count is left as it was, so a message already at its max count stays
                // ineligible in the paths that check getMaxCount, such as tryShowDialog and
                // buildCardHolderView.
                instance.setMessageState(message, MessageCard.CardState.NOT_SHOWN, false);
            }
        } else {
            instance.setMessageState(message, MessageCard.CardState.BLOCKED, false);
            instance.setMessageCount(message, 0);

            instance.refreshCardHolders();
        }
    }

    /**
     * Walks the given notifications in order and shows at most one: the loop breaks at the first
     * one showNotification reports as shown. A notification is a candidate when it is NOT_SHOWN,
     * when it is DELAYED and its stored time has arrived, or when it is SHOWN or DISMISSED and has
     * a positive delay. ACTION_TAKEN is never shown, and any other state skips the notification at
     * once.
     */
    private void showQueuedNotifications(@NonNull Context context, Collection<MessageCard.NotificationType> notifications) {
        @NonNull Account2 account = AccountUtils.accountManager().getActiveAccount();

        for (MessageCard.NotificationType notification : notifications) {
            boolean needsShow = false;

            MessageCard.CardState state = getMessageState(notification);

            switch (state) {
                case NOT_SHOWN:
                    needsShow = true;
                    break;
                case SHOWN:
                    if (notification.getDelay() > 0) {
                        needsShow = true;
                    }
                    break;
                case DELAYED:
                    if (prefs.getLong(notification.getTimePref(), 0L) <= System.currentTimeMillis()) {
                        needsShow = true;
                    }
                    break;
                case DISMISSED:
                    if (notification.getDelay() > 0) {
                        needsShow = true;
                    }
                    break;
                case ACTION_TAKEN:
                    needsShow = false;
                    break;
                default:
                    continue;
            }

            if (needsShow) {
                // For a notification with a delay, the time since its stored timestamp must reach
                // the delay. Example: delay 1000 and a timestamp 400 ms ago gives 400 < 1000, so
                // it is skipped; 1200 ms ago would pass.
                if (notification.getDelay() > 0
                        && System.currentTimeMillis() - prefs.getLong(notification.getTimePref(), 0L) < notification.getDelay()) {
                    continue;
                }

                // A producer or display error only skips this notification; the loop goes on to
                // the next one.
                try {
                    if (!notification.getNotificationProducer().wantToShow(context, account, notification)) {
                        continue;
                    }

                    // The crash log records the name before showNotification runs, so the name is
                    // already there if showing fails.
                    CrashLog.recordNotification(notification.name());

                    if (showNotification(account, notification)) {
                        LOG.debug("Showing notification: " + notification.name(), null);
                        break;
                    }
                } catch (Throwable t) {
                    LOG.error("Couldn't show notification: " + notification.name(), t);
                    continue;
                }
            }
        }
    }

    /**
     * Shows the tier selection dialog only when its state is NOT_SHOWN, the producer wants to show
     * it, and the stored eligibility both says to show TSD and picks the
     * FULLSCREEN3BUTTONS_DEFAULT variation. It returns true only in that case. Otherwise, when the
     * eligibility timings include SUITABLE, it may only record a blocked_suitable event. Neither
     * the message state nor dialogShowing is changed here.
     */
    private boolean tryShowTsdDialog(Context context, @NonNull Account2 account,
            MessageTrigger.TriggerPoint triggerPoint, boolean usingTooltipTemplate) {
        final MessageCard.CardShowContext cardShowContext = MessageCard.CardShowContext.TIER_SELECTION_DIALOG;
        MessageCard.CardState state = getMessageState(cardShowContext);

        /* If TSD was complete, exit early */
        if (MessageCard.CardState.COMPLETE.equals(state)) {
            return false;
        }

        MessageTrigger trigger = null;

        try {
            // A failed producer lookup is logged and leaves trigger null, and the check below then
            // returns false.
            trigger = cardShowContext.getDialogProducer();
        } catch (Exception e) {
            LOG.error("Failed to get TSDProducer", null);
        }

        if (trigger == null || !trigger.wantToShow(context, account, triggerPoint)) {
            return false;
        }

        // The eligibility result comes from TSDProducer's stored result; without one, nothing is
        // shown or tracked.
        TsdEligibility eligibility = TSDProducer.getTSDEligibilityResult();

        if (eligibility == null) {
            return false;
        }

        Set<TsdTiming> tsdTimings = eligibility.getTsdTiming();

        // Preferences of the GA tracker for TSD
        SharedPreferences sharedPreferences = AppPreferences.getNamedPreferences(Evernote.getAppContext(),
                "GATrackerTSDSharedPreferences");

        // If the user should be shown TSD, show it immediately.
        if (state == MessageCard.CardState.NOT_SHOWN && eligibility.isShouldShowTsd() && eligibility.getTsdVariation() == TsdVariation.FULLSCREEN3BUTTONS_DEFAULT) {

            // Track to GA as blocked_immediate
            if (usingTooltipTemplate) {
                // showDialog passes true for usingTooltipTemplate only when a tutorial is active,
                // so a current tutorial is expected here; its id becomes part of the event label.
                String tutorialName = TutorialManager.INSTANCE.getCurrentTutorial().getTutorialId().toString();

                Tracker.trackUniqueEvent(sharedPreferences, "upgrade_basic", "blocked_immediate", "tutorial_" + tutorialName);
            } else {
                Tracker.trackUniqueEvent(sharedPreferences, "upgrade_basic", "blocked_immediate", "message_manager");
            }

            LOG.info("showDialog TSD: " + cardShowContext.name(), null);

            CrashLog.recordCard("tsd");

            // MessageManager.this is the CardShowInfo callback handed to the dialog.
            trigger.showDialog(context, account, MessageManager.this);

            // Recorded to prevent the dialog from being shown twice
            prefs.edit().putLong("dialog_last_shown_to_prevent_dupes", System.currentTimeMillis()).apply();

            return true;

        } else if (tsdTimings != null && tsdTimings.contains(TsdTiming.SUITABLE)) {
            // The suitable event is tracked only when launchCountNow exceeds the count stored at
            // the last TSD impression by at least 2. Example: 7 against 5 tracks; 6 against 5 does
            // not.
            long launchCountNow = account.getAsyncExecutor().getCurrentTime();
            long launchCountOnTSDImpression = TSDProducer.TsdPreferences.getLaunchCount();

            // Track to GA as blocked_suitable
            if (launchCountNow - launchCountOnTSDImpression >= 2) {
                if (usingTooltipTemplate) {
                    String tutorialName = TutorialManager.INSTANCE.getCurrentTutorial().getTutorialId().toString();

                    Tracker.trackUniqueEvent(sharedPreferences, "upgrade_basic", "blocked_suitable", "tutorial_" + tutorialName);
                } else {
                    Tracker.trackUniqueEvent(sharedPreferences, "upgrade_basic", "blocked_suitable", "message_manager");
                }
            }
        }

        return false;
    }

    /**
     * Without force, the state decides as in showQueuedNotifications. It then also requires the
     * show count to be below getMaxCount and, for a positive delay, the delay to have passed since
     * the stored time. With force, the state, count and delay checks are all skipped. In both
     * cases the producer must want to show. When it does, the state becomes SHOWN with an
     * incremented count, dialogShowing is set, the dupe-prevention time is stored, and the method
     * returns true.
     */
    private boolean tryShowDialog(Context context, MessageCard.CardShowContext cardShowContext, boolean force,
            @NonNull Account2 account, MessageTrigger.TriggerPoint triggerPoint) {

        boolean needsShow = false;

        MessageCard.CardState state = getMessageState(cardShowContext);

        if (!force) {
            switch (state) {
                case NOT_SHOWN:
                    needsShow = true;
                    break;
                case SHOWN:
                    if (cardShowContext.getDelay() > 0) {
                        needsShow = true;
                    }
                    break;
                // A DELAYED dialog whose stored time is still in the future ends this attempt with
                // false right away.
                case DELAYED:
                    if (prefs.getLong(cardShowContext.getTimePref(), 0L) <= System.currentTimeMillis()) {
                        needsShow = true;
                    } else {
                        return false;
                    }
                    break;
                case DISMISSED:
                    // With a positive frequency, a dismissal older than that frequency turns the
                    // state to BLOCKED. The stored time is passed back unchanged and the count is
                    // not incremented. needsShow for this call still follows the delay check
                    // below.
                    if (cardShowContext.getFrequency() > 0) {
                        long lastShow = prefs.getLong(cardShowContext.getTimePref(), 0L);

                        if (TimeUtils.isOlderThan(lastShow, cardShowContext.getFrequency())) {
                            setMessageStateAt(cardShowContext, MessageCard.CardState.BLOCKED, false, prefs.getLong(cardShowContext.getTimePref(), 0L));
                        }
                    }

                    if (cardShowContext.getDelay() > 0) {
                        needsShow = true;
                    }
                    break;
                case ACTION_TAKEN:
                    needsShow=false;
                    break;
                // Every state without a case of its own, such as BLOCKED or COMPLETE, never shows
                // without force.
                default:
                    return false;
            }
        } else {
            needsShow = true;
        }

        if (needsShow) {
            // Example: a max count of 3 with a count of 3 stops here. So does a count of 1 with a
            // delay of 1000 and a stored time 400 ms ago, because 400 < 1000.
            if (!force && (prefs.getInt(cardShowContext.getCountPref(), 0) >= cardShowContext.getMaxCount() || (
                    cardShowContext.getDelay() > 0 &&
                            System.currentTimeMillis() - prefs.getLong(cardShowContext.getTimePref(), 0L) < cardShowContext.getDelay()
            ))) {
                return false;
            }

            try {
                MessageTrigger trigger = cardShowContext.getDialogProducer();

                if (trigger != null && trigger.wantToShow(context, account, triggerPoint)) {
                    // This one timestamp is both logged and stored as the dupe-prevention time.
                    // setMessageState below takes its own current time for the time pref.
                    long showingTime = System.currentTimeMillis();

                    LOG.info( "tryShowDialog()::name = " + cardShowContext.name() + "; lastShown = " + showingTime, null );

                    CrashLog.recordCard(cardShowContext.name());

                    trigger.showDialog(context, account, this);

                    // SHOWN writes the time pref and increments the count that the max-count check
                    // above compares against.
                    setMessageState(cardShowContext, MessageCard.CardState.SHOWN, true);

                    dialogShowing = true;

                    prefs.edit().putLong("dialog_last_shown_to_prevent_dupes", showingTime).apply();

                    return true;
                }

                return false;
            } catch (Exception ex) {
                CrashReporter.reportException(ex);
                LOG.error("tryShowDialog()::couldn't show dialog with name = " + cardShowContext.name(), ex);
            }
        }

        if (force) {
            return true;
        }

        return false;
    }

    /**
     * Builds a non-dismissible explore card for the active account and appends it. A construction
     * failure is only logged and leaves the list unchanged.
     */
    private void addCardToList(Activity activity, List<BaseMessageCard> cards, MessageCard.CardType card) {
        @NonNull Account2 account = AccountUtils.accountManager().getActiveAccount();
        try {
            BaseMessageCard msg = new BaseMessageCard(activity, account, card);
            msg.setDismissible(false);
            msg.setExploreEvernoteCard(true);
            cards.add(msg);
        } catch (Exception ex) {
            LOG.error("Couldn't create message card for " + card.name(), ex);
        }
    }

    /**
     * Lazy creation with double-checked locking on the class; the first call also runs the
     * definition verification in the constructor.
     */
    public static MessageManager getInstance() {
        if (instance == null) {
            synchronized (MessageManager.class) {
                if (instance == null) {
                    instance = new MessageManager();
                }
            }
        }

        return instance;
    }

    /** Chat push notices waiting for the message sync service, by the local id their intent carries. */
    private final java.util.Map<Integer, app.userclient.MessageNotification> pushNotifications = new java.util.HashMap<>();
    /**
     * Next local id to hand out. It starts at 1 and only grows, so an id is not given out twice
     * while the instance lives.
     */
    private int nextPushNotificationId = 1;

    /**
     * Keeps a received chat push notice for the message sync service and answers the local id to put
     * in its intent (EXTRA_LOCAL_NOTIFICATION_ID); ids start at 1, 0 meaning none.
     */
    public synchronized int addNotification(app.userclient.MessageNotification notification) {
        // The post-increment answers the current value, so the first call answers 1 and the next
        // one 2. Both this method and getNotification synchronize on the instance, which keeps the
        // counter and the HashMap consistent across threads.
        int id = nextPushNotificationId++;
        pushNotifications.put(id, notification);
        return id;
    }

    /** The push notice kept under the local id, handed over once (null for an unknown or used id). */
    public synchronized app.userclient.MessageNotification getNotification(int localNotificationId) {
        return pushNotifications.remove(localNotificationId);
    }

    /**
     * Answers the first notification, in enum order, whose state is SHOWN and whose stored time is
     * less than TimeUtils.daysToMillis(3) old. A SHOWN notification older than that no longer
     * counts as showing. Null means none counts, and then showNotification lets any notification
     * through.
     */
    private MessageCard.NotificationType getShowingNotification() {
        for (final MessageCard.NotificationType notification : MessageCard.NotificationType.values()) {
            if ((getMessageState(notification) == MessageCard.CardState.SHOWN)
                    && (System.currentTimeMillis() - prefs.getLong(notification.getTimePref(), 0L) < TimeUtils.daysToMillis(3))) {
                LOG.debug("getNotificationShowing - returning " + notification.name(), null);
                return notification;
            }
        }

        LOG.debug("getNotificationShowing - returning null", null);

        return null;
    }

    /**
     * Only a SHOWN card changes. It becomes DISMISSED with its count lowered by one and floored at
     * 0, which undoes the increment made when it was marked SHOWN. Its time pref is written as 0,
     * so later elapsed-time checks measure from the epoch.
     */
    private void dismissShownCard(MessageCard.CardType card) {
        if (getMessageState(card) == MessageCard.CardState.SHOWN) {
            saveMessageState(card, MessageCard.CardState.DISMISSED, Math.max(0, prefs.getInt(card.getCountPref(), 0) - 1), 0L);
        }
    }

    /**
     * Casts to CardShowContext, so any other CardKey throws ClassCastException. It restores the
     * start state and removes the count and time, which then read back as 0.
     */
    public void resetMessageState(final MessageCard.CardKey message) {
        MessageCard.CardShowContext showContext = (MessageCard.CardShowContext) message;
        prefs.edit()
            .putInt(showContext.getStatePref(), showContext.getStartState().getPrefValue())
            .remove(showContext.getCountPref())
            .remove(showContext.getTimePref())
            .apply();
    }

    /**
     * Refreshes holders only when the value actually changes; buildCardHolderView reads the flag
     * when it sets a layout's visibility.
     */
    public void setCardsVisible(boolean visible) {
        if (visible != cardsVisible) {
            cardsVisible = visible;

            refreshCardHolders();
        }
    }

    /**
     * Overwrites the show count directly; the parameter named state carries the count value.
     */
    public void setMessageCount(final MessageCard.CardKey message, int state) {
        prefs.edit()
            .putInt(message.getCountPref(), state)
            .apply();
    }

    /**
     * Writes the state and count, and the time only for DISMISSED, USER_DISMISSED and SHOWN, all
     * in one apply. Other states leave the stored time as it was, so a time set through
     * setMessageTime survives a later move to a state such as DELAYED. A card (not a notification
     * or dialog) that enters USER_DISMISSED from another state also records
     * LAST_TIME_CARD_DISMISSED, which starts the hold on other cards in buildCardHolderView.
     */
    public synchronized void saveMessageState(final MessageCard.CardKey message,
            final MessageCard.CardState state, int count, long millis) {

        // The old state is read first so that a repeated USER_DISMISSED does not move the
        // last-dismiss time.
        MessageCard.CardState old = getMessageState(message);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(message.getStatePref(), state.getPrefValue());

        if (state == MessageCard.CardState.DISMISSED
                || state == MessageCard.CardState.USER_DISMISSED
                || state == MessageCard.CardState.SHOWN) {

            editor.putLong(message.getTimePref(), millis);
        }

        if ((message instanceof MessageCard.CardType) && old != state && state == MessageCard.CardState.USER_DISMISSED) {
            editor.putLong("LAST_TIME_CARD_DISMISSED", millis);
        }

        editor.putInt(message.getCountPref(), count);

        // apply persists in the background, but the new values are visible to reads through prefs
        // at once.
        editor.apply();
    }

    /**
     * Stamps the change with the current time.
     */
    public void setMessageState(final MessageCard.CardKey message, final MessageCard.CardState state, boolean incrementCount) {
        setMessageStateAt(message, state, incrementCount, System.currentTimeMillis());
    }

    /**
     * Example: a count pref of 2 with incrementCount true saves a count of 3; with false the count
     * stays 2.
     */
    public void setMessageStateAt(final MessageCard.CardKey message,
            final MessageCard.CardState state, boolean incrementCount, long millis) {

        int count = prefs.getInt(message.getCountPref(), 0);
        count = incrementCount ? count + 1 : count;

        saveMessageState(message, state, count, millis);
    }

    /**
     * Casts to CardType, so only card keys are accepted. Only the time changes, not the state or
     * the count.
     */
    public void setMessageTime(final MessageCard.CardKey message, long millis) {
        prefs.edit()
            .putLong(((MessageCard.CardType) message).getTimePref(), millis)
            .apply();
    }

    /**
     * Skips when one of BACKGROUND_NOTIFICATIONS is already showing inside the three-day window.
     * Otherwise it tries that list in order and shows at most one.
     */
    public void showBackgroundNotifications(@NonNull Context context) {
        DiagnosticReport.logIfVerbose(LOG, "Checking if we need to show background notifications");

        MessageCard.NotificationType showingNotification = getShowingNotification();

        boolean backgroundNotificationShowing = showingNotification != null
                && CollectionUtil.containsObject(showingNotification, MessageCard.BACKGROUND_NOTIFICATIONS);

        if (backgroundNotificationShowing) {
            return;
        }

        showQueuedNotifications(context, Arrays.asList(MessageCard.BACKGROUND_NOTIFICATIONS));
    }

    /**
     * Must run on the main looper, or it throws. It marks the card FORCE_SHOWN with an incremented
     * count and then dismisses every SHOWN showable card; the forced card is no longer SHOWN, so
     * dismissShownCard leaves it alone. After the refresh, buildCardHolderView picks a FORCE_SHOWN
     * card before any ranking. The tracking event is sent only for non-STACK cards.
     */
    public void showCard(MessageCard.CardType card, @NonNull Account2 account) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("Call from main Looper");
        }

        LOG.info("showCard: " + card, null);

        setMessageState(card, MessageCard.CardState.FORCE_SHOWN, true);

        for (MessageCard.CardType check : MessageCard.CardType.getShowableCards(account)) {
            dismissShownCard(check);
        }

        if (card.getType() != MessageCard.DisplayType.STACK) {
            Tracker.trackEvent("app_communication", card.getId(), "message_shown", 0);
        }

        refreshCardHolders();
    }

    /**
     * Runs the unforced selection through showDialog with no named context; the result of that
     * call is discarded and false is answered.
     */
    public boolean showDialogIfNeeded(Context context, @NonNull Account2 account, MessageTrigger.TriggerPoint triggerPoint) {
        showDialog(context, account, null, triggerPoint);

        return false;
    }

    /**
     * Tries to show at most one dialog per call. If a dialog is already showing, only a relaunch
     * of a context in SHOWING state is tried (when tracking is enabled and the trigger is not
     * FROM_BACKGROUND), and then the TSD dialog. Inside a tutorial only TSD and then PROMO_PAGE
     * are tried. The disableDialogs test option stops everything. Otherwise the given context is
     * forced, or every CardShowContext is tried unforced. Each return statement here answers
     * false.
     */
    public boolean showDialog(Context context, final Account2 account, MessageCard.CardShowContext ctx, MessageTrigger.TriggerPoint triggerPoint) {
        if (account == null) {
            return false;
        }

        if (dialogShowing) {
            if (Tracker.isTrackingEnabled() && !triggerPoint.equals(MessageTrigger.TriggerPoint.FROM_BACKGROUND)) {
                for (MessageCard.CardShowContext context_ : MessageCard.CardShowContext.values()) {
                    if (MessageCard.CardState.SHOWING.equals(getMessageState(context_))) {
                        try {
                            MessageTrigger trigger = context_.getDialogProducer();

                            // Promotion producers are asked through the four-argument wantToShow
                            // with true; other triggers use the usual check. A trigger that
                            // declines lets the loop move on to the next context.
                            if (trigger instanceof PromotionsProducer) {
                                PromotionsProducer producer = (PromotionsProducer) trigger;

                                LOG.debug("showDialog - attempt to relaunch SHOWING dialog: " + context_.name(), null);

                                if (producer.wantToShow(context, account, triggerPoint, true)) {
                                    CrashLog.recordCard(context_.name());

                                    trigger.showDialog(context, account, this);
                                } else {
                                    continue;
                                }
                            } else if (trigger != null && trigger.wantToShow(context, account, triggerPoint)) {
                                LOG.debug("showDialog - attempt to relaunch SHOWING dialog: " + context_.name(), null);

                                CrashLog.recordCard(context_.name());

                                trigger.showDialog(context, account, this);
                            } else {
                                continue;
                            }

                            // The first relaunched dialog ends the call.
                            return false;
                        } catch (Exception ex) {
                            CrashReporter.reportException(ex);
                            LOG.error("showDialog - couldn't show dialog: " + context_.name(), ex);
                        }
                    }
                }
            }

            // Reached when nothing was relaunched or tracking is off; the TSD result is not used.
            tryShowTsdDialog(context, account, triggerPoint, false);

            LOG.debug("showDialog - reached end of mDialogShowing branch/block; returning false", null);

            return false;
        }

        // Inside a tutorial the general selection below is never reached. TSD takes precedence
        // over PROMO_PAGE, and usingTooltipTemplate is true, so the TSD events carry the tutorial
        // name.
        if (TutorialManager.INSTANCE.isInTutorial()) {
            if (tryShowTsdDialog(context, account, triggerPoint, true)) {
                LOG.debug("showDialog - in tutorial is true, showing TSD as requested", null);
            } else if (tryShowDialog(context, MessageCard.CardShowContext.PROMO_PAGE, false, account, triggerPoint)) {
                LOG.debug("showDialog - in tutorial is true, but showing promo", null);
            } else {
                LOG.debug("showDialog - in tutorial is true", null);
            }

            return false;
        }

        if (AppPrefs.TestPrefs.disableDialogs.getValue()) {
            LOG.debug("showDialog - DISABLE_DIALOGS test option is on; returning false", null);
            return false;
        }

        // Show the SSO association success snackbar on the main activity
        final Activity activity = AccountUtils.visibility().getCurrentActivity();
        // The flag is cleared before the snackbar shows, so it appears once each time the flag is
        // set, and only for the MAIN_ACTIVITY trigger.
        if (activity instanceof BetterFragmentActivity) {
            if (triggerPoint.equals(MessageTrigger.TriggerPoint.MAIN_ACTIVITY) && AppPrefs.openidShowAssociateSuccess.getValue()) {
                AppPrefs.openidShowAssociateSuccess.setValue(false);
                SnackbarUtil.showViewSnackbar(((BetterFragmentActivity) activity).getRootView(), R.string.sso_snackbar_success, 0);
            }
        }

        if (ctx != null) {
            // A named context skips the state, count and delay checks through force; the
            // producer's wantToShow still decides.
            tryShowDialog(context, ctx, true, account, triggerPoint);
        } else {
            // Stops at the first context tryShowDialog reports as shown, so enum order sets dialog
            // priority.
            for (MessageCard.CardShowContext check : MessageCard.CardShowContext.values()) {
                if (tryShowDialog(context, check, false, account, triggerPoint)) {
                    break;
                }
            }
        }

        return false;
    }

    /**
     * Unless the notification is the new chat message, send-pending, send-fail or welcome camera
     * type, it is dropped while getShowingNotification finds another one. With a positive
     * preferred delay it schedules a NotificationUtil.NotificationJob whose execution window
     * starts and ends at that delay, and marks the notification SHOWN at once. Otherwise it
     * displays the notification now and marks it SHOWN only if the display succeeded. Any
     * Throwable inside is logged and answers false.
     */
    public boolean showNotification(@NonNull Account2 account, MessageCard.NotificationType notification) throws Exception {
        boolean showEvenIfBusy = notification.getId().equals((MessageCard.NotificationType.NEW_CHAT_MESSAGE.getId()))
                || notification.getId().equals((MessageCard.NotificationType.MESSAGE_SEND_PENDING.getId()))
                || notification.getId().equals((MessageCard.NotificationType.MESSAGE_SEND_FAIL.getId()))
                || MessageCard.NotificationType.WELCOME_CAMERA.equals(notification);

        if (!showEvenIfBusy) {
            if (getShowingNotification() != null)
                return false;
        }

        try {
            if (notification.getPreferredDelayToShowFromCurrentTime() > 0) {
                long delay = notification.getPreferredDelayToShowFromCurrentTime();
                // The extras carry the account and a fixed notification_id; the enum ordinal
                // identifies which notification is meant.
                PersistableBundleCompat extras = new PersistableBundleCompat();
                AccountUtils.accountManager().putAccountExtra(extras, account);
                extras.putInt("notification_id", 40);
                extras.putInt("notificationOrdinal", notification.ordinal());
                extras.putInt("notification_id", 40);
                AccountUtils.accountManager().putAccountExtra(extras, account);
                JobRequest.Builder builder = new JobRequest.Builder("NotificationUtil.NotificationJob");
                builder.setExtras(extras);
                builder.setExecutionWindow(delay, delay);
                builder.build().schedule();
                LOG.error("showNotification - scheduled for display notification: " + notification.name(), null);
            } else {
                if (!displayNotification(account, notification)) {
                    return false;
                }
            }
            setMessageState(notification, MessageCard.CardState.SHOWN, true);
            return true;
        } catch (Throwable t) {
            LOG.error("showNotification - couldn't show notification: " + notification.name(), t);
            return false;
        }

    }

    /**
     * Builds the notification through its producer, attaches intents under an id derived from the
     * account and the notification's own id, sets auto-cancel so a tap removes it, and posts it.
     * dismissMessage cancels by that same derived id. A null account or a null build result
     * answers false without posting, and producer exceptions propagate to the caller.
     */
    public boolean displayNotification(@NonNull Account2 account, MessageCard.NotificationType notification) throws Exception {
        if (account == null) {
            return false;
        }

        NotificationManager nm = DisplayUtil.getNotificationManager(context);
        Notification n = notification.getNotificationProducer().buildNotification(context, account, notification);
        if (n == null) {
            LOG.error("showNotification - received a null notification for notification: " + notification.name() + " so skipping",
                    null);
            return false;
        }
        int apiId = NotificationUtil.accountNotificationId(account, notification.getNotificationId());
        NotificationUtil.attachIntents(context, account, apiId, n);
        n.flags |= Notification.FLAG_AUTO_CANCEL;
        nm.notify(apiId, n);
        LOG.error("showNotification - displayed notification: " + notification.name() + " id: " + apiId, null);
        return true;
    }

    /**
     * Does nothing while WELCOME_CAMERA is the showing notification; otherwise it tries
     * WELCOME_CAMERA alone through showQueuedNotifications. A different notification being shown
     * does not block it, since showNotification lets WELCOME_CAMERA through even when busy.
     */
    public void showWelcomeNotifications(@NonNull Context context) {
        DiagnosticReport.logIfVerbose(LOG, "Checking if we need to show welcome notifications");

        MessageCard.NotificationType showingNotification = getShowingNotification();

        boolean notificationWelcomeCameraIsShowing = showingNotification != null
                && MessageCard.NotificationType.WELCOME_CAMERA.equals(showingNotification);

        if (notificationWelcomeCameraIsShowing) {
            DiagnosticReport.logIfVerbose(LOG, "Showing welcome notification " + showingNotification);
        }
        if (notificationWelcomeCameraIsShowing) {
            return;
        }
        showQueuedNotifications(context, Collections.singletonList(
                MessageCard.NotificationType.WELCOME_CAMERA));
    }

    /**
     * Lets the context's producer update its status through this manager. A null context is
     * ignored; a producer failure, including a null producer, is logged and reported.
     */
    public void updateDialogStatus(@NonNull Account2 account, MessageCard.CardShowContext ctx) {
        if (ctx == null) {
            return;
        }

        try {
            MessageTrigger producer = ctx.getDialogProducer();

            producer.updateStatus(this, account, ctx, context);
        } catch (Exception ex) {
            LOG.warn("Couldn't get producer instance " + ctx, ex);
            CrashReporter.reportException(ex);
        }
    }

    /**
     * Marks the card USER_DISMISSED without changing its count. The time used is now or, when
     * useCurrentTime is false, the card's stored time. Because the state is USER_DISMISSED, the
     * first such dismissal also sets LAST_TIME_CARD_DISMISSED to that same time, and the three-day
     * hold on other cards counts from it. Holders are not refreshed here; dismissCardNow does
     * that.
     */
    public void dismissCard(@NonNull Account2 account, MessageCard.CardType card, boolean notifyProducer, boolean useCurrentTime) {
        if (account == null) {
            return;
        }

        Tracker.trackEvent("app_communication", card.getId(), "message_dismissed", 0);

        setMessageStateAt(card, MessageCard.CardState.USER_DISMISSED, false, useCurrentTime ? System.currentTimeMillis() : prefs.getLong(card.getTimePref(), 0L));

        // A producer error is only logged; the state change above has already been saved.
        if (notifyProducer) {
            try {
                CardProducer tp = card.getCardProducer();
                tp.dismissed(context, account, card, false);
            } catch (Exception ex) {
                LOG.error("Couldn't get card producer", ex);
            }
        }
    }

    /**
     * Re-registering a holder removes and reinserts it with its layout, which moves it to the end
     * of the order refreshCardHolders uses. A new holder starts with a null layout, which
     * isCardHolderUnregistered reports as unregistered until a layout is built for it.
     */
    public void registerCardHolder(CardHolder cardHolder, boolean register) {
        synchronized (cardHolders) {
            if (register) {
                if (cardHolders.containsKey(cardHolder)) {
                    LinearLayout ll = cardHolders.get(cardHolder);
                    cardHolders.remove(cardHolder);
                    cardHolders.put(cardHolder, ll);
                } else {
                    cardHolders.put(cardHolder, null);
                }
            } else {
                cardHolders.remove(cardHolder);
            }
        }
    }

    /**
     * Tracks the show and marks the card SHOWN with an incremented count, which starts the 48-hour
     * window in which buildCardHolderView keeps it. It then tells the producer and reports the
     * card id to PromotionManager asynchronously. A producer error is logged and does not stop the
     * promotion report.
     */
    public void markCardShown(Account2 account, @NonNull MessageCard.CardType card) {
        Tracker.trackEvent("app_communication", card.getId(), "message_shown", 0);

        setMessageState(card, MessageCard.CardState.SHOWN, true);

        CrashLog.recordCardId(card.getId());

        try {
            CardProducer tp = card.getCardProducer();
            tp.shown(context, account, card);
        } catch (Exception ex) {
            LOG.error("Couldn't get card producer", ex);
        }

        PromotionManager.promotionsShownAsync(account, Collections.singletonList(card.getId()), null);
    }

    /**
     * Clear preferences that used to decide if we should show to the user
     */
    public void clearDismissTimes(boolean card, boolean dialog) {
        if (card) {
            prefs.edit().putLong("LAST_TIME_CARD_DISMISSED", 0L).apply();
        }

        if (dialog) {
            prefs.edit().putLong("dialog_last_shown_to_prevent_dupes", 0L).apply();
        }
    }

    /**
     * commit writes synchronously, so the wipe is on disk when the call returns. Every message
     * then reads back its start state, a count of 0 and a time of 0.
     */
    public void clearPreferences() {
        if (prefs != null) {
            prefs.edit()
                .clear()
                .commit();
        }
    }

    /**
     * Saves a dialog's state without counting it and clears dialogShowing. This is the only place
     * in this class that clears the flag, which lets showDialog return to its full selection.
     */
    public void setDialogState(MessageCard.CardShowContext cardShowContext, MessageCard.CardState state) {
        setMessageState(cardShowContext, state, false);

        dialogShowing = false;
    }

    /**
     * Main thread looper is required
     */
    public void dismissCardNow(@NonNull Account2 account, MessageCard.CardType card, boolean useCurrentTime) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("Call from main Looper");
        }

        // The producer is notified, and holders are refreshed right after the state change.
        dismissCard(account, card, true, useCurrentTime);

        refreshCardHolders();
    }

    /**
     * Dismisses, with the current time, every card whose producer is an instance of cls. A card
     * whose producer lookup throws is skipped without a log. The RuntimeException that
     * dismissCardNow throws off the main looper is caught by the same handler, and the card stays
     * as it was. Each match refreshes holders on its own.
     */
    public void dismissCardsByType(@NonNull Account2 account, Class<? extends CardProducer> cls) {
        for (MessageCard.CardType card : MessageCard.CardType.values()) {
            try {
                if (cls.isInstance( card.getCardProducer() )) {
                    dismissCardNow(account, card, true);
                }
            } catch (Exception e) {
                // ignore
            }
        }
    }

    /**
     * @return whether or not the message in question has been dismissed
     */
    public boolean dismissMessage(@NonNull Account2 account, MessageCard.CardKey message) {
        // Only a successful cancel of a notification sets this to true.
        boolean ret = false;

        if (message instanceof MessageCard.NotificationType) {
            try {
                NotificationManager nm = DisplayUtil.getNotificationManager(context);
                nm.cancel(NotificationUtil.accountNotificationId(account, ((MessageCard.NotificationType) message).getNotificationId()));

                ret = true;
            } catch (Exception ex) {
                LOG.error("dismiss message, couldn't dismiss message: " + ((MessageCard.NotificationType) message).name(), ex);
            }

            // The notification is marked DISMISSED if it was SHOWN, even when cancelling failed.
            onNotificationDismissed((MessageCard.NotificationType) message);
        } else if (message instanceof MessageCard.CardType) {
            // Cards are dismissed with the current time and with their producer notified.
            dismissCard(account, (MessageCard.CardType) message, true, true);
        }

        return ret;
    }

    /**
     * Main thread looper is required
     */
    public ViewGroup buildCardHolderView(Activity activity, Account2 account, CardHolder cardHolder) {
        // Chooses at most one card for the holder and builds its view into a new vertical
        // LinearLayout, which is registered for the holder. Holder types other than 1, 2 or 3, a
        // null or inactive account, or no selected card all give null. A first pass keeps SHOWN
        // cards younger than 172800000 ms (48 hours) and expires older ones. If any forced card
        // exists, the first one wins. Otherwise a ranking pass picks the best eligible card.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("Call from main Looper");
        }
        int cardHolderType = cardHolder.getCardHolderType();
        if (!(cardHolderType == 1
              || cardHolderType == 3
              || cardHolderType == 2)) {
            return null;
        }

        List<MessageCard.CardType> selectedCards = null;

        if (account != null) {
            List<MessageCard.CardType> showableCards = new ArrayList<MessageCard.CardType>();
            List<MessageCard.CardType> bestCards = new ArrayList<MessageCard.CardType>();
            List<MessageCard.CardType> forcedCards = new ArrayList<MessageCard.CardType>();

            List<MessageCard.CardType> cards = MessageCard.CardType.getShowableCards(account);

            for (MessageCard.CardType card : cards) {
                MessageCard.CardState state = getMessageState(card);

                // Each forced card is inserted at index 0, so among several, the one latest in
                // getShowableCards order ends up first and is selected.
                if (state == MessageCard.CardState.FORCE_SHOWN) {
                    showableCards.add(card);

                    forcedCards.add(0, card);

                    continue;
                }

                // A SHOWN card under 48 hours old stays only if its producer still wants it.
                // Priority 5 cards are appended to forcedCards and all others to bestCards.
                if (state == MessageCard.CardState.SHOWN) {
                    long time = prefs.getLong(card.getTimePref(), 0L);
                    if (System.currentTimeMillis() - time < 172800000L) {
                        try {
                            CardProducer producer = card.getCardProducer();

                            if (producer.wantToShow(activity, account, card)) {
                                showableCards.add(card);

                                if (card.getPriority() == 5) {
                                    forcedCards.add(card);
                                } else {
                                    bestCards.add(card);
                                }
                            }
                        } catch (Exception ex) {
                            LOG.error("Couldn't get card producer for card: " + card.name(), ex);
                            continue;
                        }

                        continue;
                    }

                    // An expired SHOWN card is dismissed with a time exactly 48 hours after its
                    // show, not now, and its producer is told. Example: shown at T and checked at
                    // T+50h, it is saved as DISMISSED at T+48h.
                    long dismissedTime = time + 172800000L;

                    setMessageStateAt(card, MessageCard.CardState.DISMISSED, false, dismissedTime);

                    try {
                        CardProducer tp = card.getCardProducer();
                        tp.dismissed(context, account, card, true);
                    } catch (Exception ex) {
                        LOG.error("getBestCards(): Failed to get producer", ex);
                    }
                }
            }

            // A forced card ends the selection here, and the ranking pass below is skipped.
            if (forcedCards.size() >= 1) {
                selectedCards = forcedCards.subList(0, 1);
            } else {
                // Three days after any card is dismissed before others become available
                boolean justDismissedCard = !TimeUtils.isOlderThan(prefs.getLong("LAST_TIME_CARD_DISMISSED", 0L), 259200000L)
                        || (prefs.getLong("CardDelayUntil", 0L) != 0L
                        && prefs.getLong("CardDelayUntil", 0L) >= System.currentTimeMillis());

                cards = MessageCard.CardType.getShowableCards(account);

                for (MessageCard.CardType card : cards) {
                    // States are read again, so cards the first pass expired now go through the
                    // DISMISSED branch.
                    MessageCard.CardState state = getMessageState(card);

                    // Non-forced cards are skipped during the dismissal hold unless they have
                    // priority 5. They are also skipped while the account is younger than the
                    // card's delay from account creation.
                    if (state != MessageCard.CardState.FORCE_SHOWN
                            && ((justDismissedCard && card.getPriority() != 5)
                            || (card.getDelayFromAccountCreation() > 0
                            && System.currentTimeMillis() - account.getAccountInfo().getAccountCreatedDate() < card.getDelayFromAccountCreation()))) {
                        continue;
                    }

                    boolean needsShow = false;

                    switch (state) {
                        case NOT_SHOWN:
                            // A NOT_SHOWN card is eligible only if it should be scheduled.
                            if (card.shouldSchedule()) {
                                needsShow = true;
                            }
                            break;
                        case SHOWN:
                            // A SHOWN card still under 48 hours old stays eligible; an older one
                            // is dismissed with the current time and its producer is told.
                            if (System.currentTimeMillis() - prefs.getLong(card.getTimePref(), 0L) < 172800000L) {
                                needsShow = true;
                            } else {
                                long dismissedTime = System.currentTimeMillis();

                                setMessageStateAt(card, MessageCard.CardState.DISMISSED, false, dismissedTime);

                                try {
                                    CardProducer tp = card.getCardProducer();
                                    tp.dismissed(context, account, card, true);
                                } catch (Exception ex) {
                                    LOG.error("getBestCards(): Failed to get producer", ex);
                                }
                            }
                            break;
                        case DISMISSED:
                        case USER_DISMISSED:
                            // A dismissed card comes back once its delay has strictly passed since
                            // the dismissal time; a negative delay never passes. Example: with a
                            // delay of 1000, a dismissal 1001 ms ago passes, but one 1000 ms ago
                            // does not.
                            if (card.shouldSchedule() && (card.getDelay() >= 0)
                                    && (System.currentTimeMillis() - prefs.getLong(card.getTimePref(), 0L) > card.getDelay())) {
                                needsShow = true;
                            }
                            break;
                        case DELAYED:
                            // A DELAYED card whose time is still ahead is skipped outright.
                            if (prefs.getLong(card.getTimePref(), 0L) <= System.currentTimeMillis()) {
                                needsShow = true;
                            } else {
                                continue;
                            }
                            break;
                        case ACTION_TAKEN:
                            needsShow = false;
                            break;
                        case FORCE_SHOWN:
                            needsShow = true;
                            break;
                        default:
                            continue;
                    }

                    // FORCE_SHOWN cards bypass the max-count limit; all others stop after
                    // getMaxCount showings.
                    if (!needsShow || (state != MessageCard.CardState.FORCE_SHOWN && prefs.getInt(card.getCountPref(), 0) >= card.getMaxCount())) {
                        continue;
                    }

                    try {
                        // Forced cards skip the producer check.
                        boolean wantToShow = state == MessageCard.CardState.FORCE_SHOWN;

                        if (!wantToShow) {
                            wantToShow = card.getCardProducer().wantToShow(activity, account, card);
                        }
                        if (wantToShow) {
                            // Is the card educational and are tips and tricks turned off
                            boolean currentCardIsFeatureDiscovery = card.isEducational();
                            // An educational card is ranked only while showTipsAndTricksEnabled,
                            // read from USER_EDUCATION_TIPS_OFF, is false. Cards already in
                            // bestCards or forcedCards are not ranked twice.
                            boolean showTipsAndTricksEnabled = AppPreferences.getBoolean("USER_EDUCATION_TIPS_OFF", false);

                            if (!bestCards.contains(card) && !forcedCards.contains(card)
                                    && (!currentCardIsFeatureDiscovery || !showTipsAndTricksEnabled)
                                    ) {
                                // i counts the entries in bestCards that outrank the card. The
                                // scan breaks at an entry of lower priority than the card, or at
                                // one of equal priority that has a later time and is not showable.
                                // A priority 5 card is added to forcedCards instead of being
                                // compared. Only i < 1 inserts, so the card enters only when
                                // nothing outranks it, taking slot 0; with bestCards empty it
                                // enters directly.
                                int i = 0;

                                if (state != MessageCard.CardState.FORCE_SHOWN) {
                                    for (MessageCard.CardType best : bestCards) {
                                        if (getMessageState(best) == MessageCard.CardState.FORCE_SHOWN) {
                                            continue;
                                        }

                                        if (card.getPriority() == 5) {
                                            forcedCards.add(card);
                                            continue;
                                        }

                                        if (best.getPriority() < card.getPriority()) {
                                            break;
                                        }

                                        if (best.getPriority() == card.getPriority()
                                                && prefs.getLong(card.getTimePref(), 0L) < prefs.getLong(best.getTimePref(), 0L)
                                                && !showableCards.contains(best)) {
                                            break;
                                        }

                                        i++;
                                    }
                                }

                                if (i < 1) {
                                    bestCards.add(i, card);

                                    // bestCards is held to one entry. A second entry drops the
                                    // last one, which is dismissed if it was SHOWN. Example: [A]
                                    // plus a winning B becomes [B, A], then A is removed.
                                    if (bestCards.size() > 1) {
                                        dismissShownCard(bestCards.remove(bestCards.size() - 1));
                                    }
                                }
                            }
                        }
                    } catch (Exception ex) {
                        LOG.error("Couldn't add card: " + card.name(), ex);
                    }
                }

                // The best ranked card is appended after any priority 5 cards added during
                // ranking, and only the first entry is kept, so those cards win over the ranked
                // one.
                forcedCards.addAll(bestCards.subList(0, Math.min(bestCards.size(), 1)));

                if (forcedCards.size() > 1) {
                    selectedCards = forcedCards.subList(0, 1);
                } else {
                    selectedCards = forcedCards;
                }
            }
        }

        // selectedCards stays null for a null account, so account is only dereferenced when it is
        // non-null.
        if (selectedCards == null || selectedCards.size() == 0 || !account.isActive()) {
            return null;
        }

        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.VERTICAL);

        int side = (int) context.getResources().getDimension(R.dimen.message_card_margin_sides);

        // The holder is registered with its new layout before the cards are added, replacing any
        // earlier layout.
        synchronized (cardHolders) {
            cardHolders.put(cardHolder, ll);
        }

        boolean promoShown = false;

        for (MessageCard.CardType card : selectedCards) {
            try {
                View v;

                // STACK, CUSTOM and other display types each build their view differently; a
                // CUSTOM producer that returns no creator skips the card.
                if (card.getType() == MessageCard.DisplayType.STACK) {
                    StackMessageCard smc = new StackMessageCard(activity, account, card);
                    v = smc.createView(context, account.getAccountInfo(), ll);
                } else if (card.getType() == MessageCard.DisplayType.CUSTOM) {
                    CardViewCreator creator = card.getCardProducer().getCustomCard(activity, account, card);

                    if (creator == null) {
                        LOG.debug("skip null custom card:" + card, null);
                        continue;
                    }

                    promoShown = true;

                    v = creator.createView(context, account.getAccountInfo(), ll);
                } else {
                    BaseMessageCard msg = new BaseMessageCard(activity, account, card);
                    v = msg.createView(context, account.getAccountInfo(), ll);
                }

                // Inside MainActivity each card is wrapped in the card-view container layout;
                // elsewhere it gets the side margins from message_card_margin_sides.
                if (activity instanceof MainActivity) {
                    View v1 = activity.getLayoutInflater().inflate(R.layout.layout_cardview_container, null);
                    ViewGroup v2 = (ViewGroup) v1.findViewById(R.id.container);
                    v2.addView(v);
                    ll.addView(v1, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                } else {
                    ll.addView(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();
                    params.setMargins(side, 0, side, 0);
                }

                ll.setClipChildren(false);

                // The view is tagged with its card type.
                v.setTag(card);

                // A card not already SHOWN or FORCE_SHOWN is marked shown when its view is built,
                // which starts its 48-hour window and counts toward its max.
                if (getMessageState(card) != MessageCard.CardState.SHOWN && getMessageState(card) != MessageCard.CardState.FORCE_SHOWN) {
                    markCardShown(account, card);
                }
            } catch (Exception ex) {
                LOG.error("Error building card " + card.name(), ex);
            }
        }

        // Visibility follows cardsVisible as it is at build time.
        ll.setVisibility(cardsVisible ? View.VISIBLE : View.GONE);

        // Computes a ratio from the last path segment of the note store URL: the part before the
        // first '.' is split at '_', and its first number is divided by its second. Example: the
        // segment "8_2.x" gives 8 / 2 = 4.0, which is above 3.5, so the mini event is sent. A
        // parsing error leaves the regular event.
        if (!perkCardShown && promoShown && cardsVisible) {
            perkCardShown = true;

            boolean showOptionPerkCard = false;
            try {
                String noteStoreUrl = SessionManager.getInstance().getNoteStoreUrl();
                String[] spl = noteStoreUrl.split("/");
                String thumbnails = spl[spl.length - 1];
                String[] localThumbnailKeySplit = thumbnails.split("\\.")[0].split("_");
                float widthLength = Integer.parseInt(localThumbnailKeySplit[0]) * 1.0f / Integer.parseInt(localThumbnailKeySplit[1]);
                if (widthLength > 3.5f) {
                    showOptionPerkCard = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            Tracker.trackEvent("perk_card", showOptionPerkCard ? "show_perk_card_mini" : "show_perk_card", SessionManager.getInstance().getWebUrl(), null);
        }

        return ll;
    }

    public int getMessageCount(final MessageCard.CardKey message) {
        // A count never written reads as 0.
        int count = prefs.getInt(message.getCountPref(), 0);

        return count;
    }

    /**
     * Collects the feature-discovery cards whose producer wants them, ordered open states first,
     * then COMPLETE, then BLOCKED, each group in getShowableCards order. A producer lookup error
     * is logged and the card is still listed. At the end, cards whose message has both a body and
     * a title of 0 are removed.
     */
    public List<BaseMessageCard> getFeatureDiscoveryCards(Activity activity, Account2 account) {
        List<BaseMessageCard> results = new LinkedList<>();
        List<BaseMessageCard> blockedResults = new LinkedList<>();
        List<BaseMessageCard> completedResults = new LinkedList<>();

        AccountMessages.refreshPinLockCard(activity);

        List<MessageCard.CardType> cards = MessageCard.CardType.getShowableCards(account);

        for (MessageCard.CardType card : cards) {
            if (!card.isFeatureDiscovery()) {
                continue;
            }

            try {
                CardProducer producerToCheck = card.getCardProducer();

                if (!producerToCheck.wantToShow(activity.getApplicationContext(), account, card)) {
                    continue;
                }
            } catch (Exception ex) {
                LOG.error("Couldn't get card producer for card: " + card.name(), ex);
            }


            MessageCard.CardState state = getMessageState(card);

            if (state != MessageCard.CardState.COMPLETE && state != MessageCard.CardState.BLOCKED) {
                addCardToList(activity, results, card);
            } else if (getMessageState(card) == MessageCard.CardState.COMPLETE) {
                addCardToList(activity, completedResults, card);
            } else if (getMessageState(card) == MessageCard.CardState.BLOCKED) {
                addCardToList(activity, blockedResults, card);
            }
        }

        results.addAll(completedResults);
        results.addAll(blockedResults);

        // Remove cards that have neither a body nor a title
        Iterator<BaseMessageCard> hiddenCardListIterator = results.iterator();
        while (hiddenCardListIterator.hasNext()) {
            BaseMessageCard card = hiddenCardListIterator.next();
            if (card.message.getBody() == 0 && card.message.getTitle() == 0) {
                hiddenCardListIterator.remove();
            }
        }

        return results;
    }

    public ViewGroup buildStandaloneCard(Activity activity, @NonNull Account2 account,
            CardHolder cardHolder, MessageCard.CardType card) {

        // Builds one card into its own layout with no margins when the card is NOT_SHOWN, or when
        // it is SHOWN and is shown on notification; otherwise it answers null. The holder type is
        // not checked here. A build error leaves an empty layout, which is still registered and
        // returned.
        boolean needsShow = getInstance().getMessageState(card) == MessageCard.CardState.NOT_SHOWN;

        if (card.isShownOnNotification() && (getMessageState(card) == MessageCard.CardState.SHOWN)) {
            needsShow = true;
        }

        if (!needsShow) {
            return null;
        }

        LinearLayout ll = new LinearLayout(activity);
        ll.setOrientation(LinearLayout.VERTICAL);

        try {
            BaseMessageCard msg = new BaseMessageCard(activity, account, card);
            View v = msg.createView(context, account.getAccountInfo(), ll);

            ll.addView(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();
            params.setMargins(0, 0, 0, 0);

            v.setTag(card);

            if (getMessageState(card) != MessageCard.CardState.SHOWN) {
                markCardShown(account, card);
            }
        } catch (Exception ex) {
            LOG.error("Error building card " + card.name(), ex);
        }

        synchronized (cardHolders) {
            cardHolders.put(cardHolder, ll);
        }

        return ll;
    }

    @NonNull
    public synchronized MessageCard.CardState getMessageState(@NonNull MessageCard.CardKey message) {
        // A missing state pref falls back to the key's start state, or to NOT_SHOWN when that is
        // null, and the stored int is mapped back through getStateFromInt. This is synchronized on
        // the instance, as saveMessageState is.
        MessageCard.CardState startState = message.getStartState();
        MessageCard.CardState defaultState = startState == null ? MessageCard.CardState.NOT_SHOWN : startState;

        final int stateOrdinal = prefs.getInt(message.getStatePref(), defaultState.getPrefValue());
        return MessageCard.CardState.getStateFromInt(stateOrdinal);
    }

    public long getMessageTime(final MessageCard.CardKey message) {
        // 0 when the time was never written.
        return prefs.getLong(message.getTimePref(), 0L);
    }

    public boolean isCardHolderUnregistered(@NonNull CardHolder cardHolder) {
        synchronized (cardHolders) {
            // True both for a holder that was never registered and for one registered without a
            // built layout yet.
            return cardHolders.get(cardHolder) == null;
        }
    }

    public void dismissAllNotifications() {
        // SHOWN and FORCE_SHOWN notifications become DISMISSED with the current time and their
        // counts kept; the posted system notifications are not cancelled.
        LOG.info("Marking all notifications as dismissed", null);
        for (final MessageCard.NotificationType notification : MessageCard.NotificationType.values()) {
            MessageCard.CardState state = getMessageState(notification);
            if ((state == MessageCard.CardState.SHOWN) || (state == MessageCard.CardState.FORCE_SHOWN)) {
                setMessageState(notification, MessageCard.CardState.DISMISSED, false);
            }
        }
    }

    public void onNotificationDismissed(MessageCard.NotificationType notification) {
        LOG.info("notificationDismissed", null);

        // Only a SHOWN notification becomes DISMISSED; its count is kept.
        if (getMessageState(notification) == MessageCard.CardState.SHOWN) {
            LOG.info("marking notification " + notification.name() + " as dismissed", null);
            setMessageState(notification, MessageCard.CardState.DISMISSED, false);
        }
    }

    public void refreshCardHolders() {
        // Copies the entries under the lock and then refreshes outside it, directly on the main
        // thread or by posting there. A refreshView that calls back into registerCardHolder or
        // buildCardHolderView therefore changes the map, not the set being iterated.
        final Set<Map.Entry<CardHolder, LinearLayout>> entries;
        synchronized (cardHolders) {
            if (cardHolders.isEmpty()) {
                LOG.info("refreshCards - no card holders visible", null);
                return;
            }

            entries = new LinkedHashSet<Map.Entry<CardHolder, LinearLayout>>(cardHolders.entrySet());
        }

        Looper myLooper = Looper.myLooper();
        if (myLooper == Looper.getMainLooper()) {
            refreshCardHolderViews(entries);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    refreshCardHolderViews(entries);
                }
            });
        }
    }

    protected void refreshCardHolderViews(Set<Map.Entry<CardHolder, LinearLayout>> cardHolders) {
        // Must run on the main looper; refreshView is called on each holder in registration order.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("Call from main Looper");
        }

        if (cardHolders == null || cardHolders.isEmpty()) {
            LOG.info("refreshCardsInCardHolders - no card holders visible", null);
            return;
        }

        for (Map.Entry<CardHolder, LinearLayout> entry : cardHolders) {
            entry.getKey().refreshView();
        }
    }

    public void refreshCards(boolean background) {
        // Same as refreshFromEvent with fromExternalEvent false, so every promotion producer gets
        // updated.
        refreshFromEvent(background, false);
    }

    /**
     * Disposes the previous refresh and builds a Completable that works in three steps. For every
     * usable account it syncs card promotions and asks each showable card's producer and each
     * notification's producer to update status. For the active account it then updates the
     * promotion dialog producers and may show a dialog. Finally it refreshes holders. The finally
     * block completes the emitter even on an early return.
     */
    public void refreshFromEvent(boolean background, final boolean fromExternalEvent) {
        LOG.info("refreshFromOutsideEvent async=" + background, null);

        if (refreshDisposable != null)
            refreshDisposable.dispose();

        Completable task = RxJavaPlugins.onAssembly(new CompletableCreate(new CompletableOnSubscribe() {
            @Override
            public void subscribe(CompletableEmitter emitter) throws Exception {
                try {
                    for (Account2 account : AccountUtils.accountManager().getAccounts()) {
                        if (account == null || !account.isUsable()) {
                            continue;
                        }

                        CardPromoSync.syncCardPromotions(account);

                        List<MessageCard.CardType> cardTypes = MessageCard.CardType.getShowableCards(account);

                        for (MessageCard.CardType ct : cardTypes) {
                            // Checked between producers, so a disposed refresh stops early; in
                            // that case holders are not refreshed.
                            if (emitter.isDisposed()) {
                                return;
                            }

                            try {
                                CardProducer trv = ct.getCardProducer();

                                if (trv != null) {
                                    trv.updateStatus(MessageManager.this, account, ct, context);
                                }
                            } catch (Exception ex) {
                                LOG.warn("Couldn't get producer instance " + ct, ex);
                            }
                        }

                        for (MessageCard.NotificationType nt : MessageCard.NotificationType.values()) {
                            if (emitter.isDisposed()) {
                                return;
                            }

                            try {
                                NotificationHandler nh = nt.getNotificationProducer();

                                nh.updateStatus(MessageManager.this, account, nt, context);
                            } catch (Exception ex) {
                                LOG.warn("Couldn't get producer instance " + nt, ex);
                            }
                        }
                    }

                    Account2 account = AccountUtils.accountManager().getActiveAccount();

                    if (account.isUsable()) {
                        for (MessageCard.CardShowContext ctx : MessageCard.CardShowContext.values()) {
                            if (emitter.isDisposed()) {
                                return;
                            }

                            try {
                                MessageTrigger trv = ctx.getDialogProducer();

                                // Only promotion producers are updated in this step. With
                                // fromExternalEvent set, only those whose
                                // shouldUpdateFromBackgroundTask returns true are updated.
                                if (trv instanceof PromotionsProducer) {
                                    PromotionsProducer producer = (PromotionsProducer) trv;

                                    if (!fromExternalEvent || producer.shouldUpdateFromBackgroundTask()) {
                                        trv.updateStatus(MessageManager.this, account, ctx, context);

                                        MessageCard.CardState state = MessageManager.getInstance().getMessageState(ctx);
                                        // True for NOT_SHOWN or FORCE_SHOWN.
                                        boolean stateShowOrForceShow =
                                                MessageCard.CardState.NOT_SHOWN.equals(state) || MessageCard.CardState.FORCE_SHOWN.equals(state);

                                        if (stateShowOrForceShow && Tracker.isTrackingEnabled()) {
                                            MessageTrigger.TriggerPoint triggerPoint = MessageTrigger.TriggerPoint.FROM_BACKGROUND;

                                            if (trv.wantToShow(context, account, triggerPoint)) {
                                                // Passing ctx forces this dialog, but showDialog's
                                                // earlier checks, such as dialogShowing, the
                                                // tutorial and the test option, still apply.
                                                MessageManager.this.showDialog(context, account, ctx, triggerPoint);
                                            }
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                LOG.warn("Couldn't get producer instance " + ctx, ex);
                                CrashReporter.reportException(ex);
                            }
                        }
                    }

                    refreshCardHolders();
                } finally {
                    emitter.onComplete();
                }
            }
        }));

        // Errors are turned into completion, and the work runs on the io scheduler.
        Completable subscribe = task.onErrorComplete().subscribeOn(RxSchedulers.io());
        // A blocking refresh is not run on the main thread; it becomes a background one, since
        // blockingAwait there would stall the UI.
        if (!background && DisplayUtils.isMainThread()) {
            LOG.warn("refreshFromOutsideEvent - async is false but we're on the main thread; forcing onto background thread", null);
            background = true;
        }

        if (background) {
            // Only a background refresh is stored for later disposal; the blocking form returns
            // once the work has completed.
            refreshDisposable = subscribe.subscribe();
        } else {
            subscribe.blockingAwait();
        }
    }

}
