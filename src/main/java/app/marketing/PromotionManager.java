/*
 * Fetches marketing promotions for an account from the marketing server and the session's user
 * store, keeps the chosen promotion's fields in SessionManager and SessionState, and reports shown
 * promotions back to the server. refreshAndSaveCardOfType drives the card path: it fetches the
 * card list for a location and stores the first promotion whose id is not among the clicked ids in
 * AppPrefs. It then either hands an update link to an update check with CardRefreshListener or
 * force-shows the promotion card through MessageManager. The clicked ids, the SessionManager
 * instances and the MessageManager card state are shared by both classes. Most fetch methods
 * return null or false on failure; refreshAndSavePromotionList lets its errors propagate.
 */
package app.marketing;

import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.Nullable;

import com.evernote.AppPrefs;
import com.evernote.Evernote;
import com.evernote.android.edam.EdamEncoder;
import com.evernote.client.Account2;
import com.evernote.client.SessionManager;
import com.evernote.client.EvernoteService;
import com.evernote.client.SessionState;
import com.evernote.client.VersionChecker;
import com.evernote.client.tracker.Tracker;
import com.evernote.messages.MessageCard;
import com.evernote.messages.MessageManager;
import com.evernote.sync.PromotionsShownSyncTask;
import com.evernote.sync.PostRunnable;
import com.evernote.thrift.ThriftException;
import com.evernote.thrift.transport.TransportException;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.AccountUtils;
import com.evernote.util.AppUpdater;
import com.evernote.util.CollectionUtil;
import com.evernote.util.CrashReporter;
import com.evernote.util.HttpRequestHelper;

import rpc.MarketingPromotion;
import rpc.MarketingPromotionCardRequest;
import rpc.MarketingPromotionEntry;
import rpc.MarketingPromotionListRequest;
import app.auth.rpc.UserStoreClient;

import app.userclient.Promotion;

import model.LocationConfigType;

import deeplink.DeepLinkHelper;

import device.DeviceInfo;

import logging2.Logger2;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

import edam.EDAMNotFoundException;
import edam.EDAMSystemException;
import edam.EDAMUserException;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * Handles fetching, storing and reporting of marketing promotions.
 */
public class PromotionManager {
    
    protected static final Logger2 LOG;
    public static final int INITIAL_FLAG;
    
    static {
        INITIAL_FLAG = 0;
        LOG = Logger2.forTag(PromotionManager.class.getSimpleName());
    }
    
    /**
     * Returns the ids of all selectable plus and premium plans.
     */
    public static List<String> getSelectedPlanIds() {
        // A new ArrayList is built on each call, so a caller may change the result without
        // affecting other callers.
        final String[] promotionPlanIds = {"selected_plus", "selected_premium", "selected_plus_mo", "selected_plus_yr", "selected_premium_mo", "selected_premium_yr"};
        return new ArrayList<String>(Arrays.asList(promotionPlanIds));
    }
    
    /**
     * Exact, case-sensitive match against the three plus ids; null or any other string gives
     * false.
     */
    public static boolean isPlusPlan(final String s) {
        return new ArrayList<String>(Arrays.asList("selected_plus", "selected_plus_mo", "selected_plus_yr")).contains(s);
    }
    
    public static boolean isPremiumPlan(final String s) {
        return new ArrayList<String>(Arrays.asList("selected_premium", "selected_plus_mo", "selected_plus_yr", "selected_premium_mo", "selected_premium_yr")).contains(s);
    }
    
    /**
     * Blocks the promotion card unless it is blocked already.
     */
    static void blockPromotionCard() {
        // Checking first means that blocking an already blocked card neither rewrites the state
        // nor refreshes the card holders again.
        if (MessageManager.getInstance().getMessageState(MessageCard.CardType.PROMOTION_CARD) != MessageCard.CardState.BLOCKED) {
            MessageManager.getInstance().setMessageState(MessageCard.CardType.PROMOTION_CARD, MessageCard.CardState.BLOCKED, false);
            MessageManager.getInstance().refreshCardHolders();
        }
    }
    
    /**
     * Asks the account's session for the status of the given promotion ids. Null means an empty or
     * null id list, a missing or inactive account, or any exception, so a caller cannot tell a
     * failure from a rejected request.
     */
    @Nullable
    public static List<Promotion> getPromotionStatusSync(final Account2 account, final List<String> list) {
        // The session lookup below runs synchronously, so the caller must already be off the main
        // thread.
        DisplayUtils.assertNotMainThread();
        if (CollectionUtil.isCollectionEmpty(list)) {
            PromotionManager.LOG.warn("getPromotionStatusSynchronous - promotionsIds list is empty; returning null", null);
            return null;
        }
        if (account == null || !account.isActive()) {
            PromotionManager.LOG.warn("getPromotionStatusSynchronous - accountInfo is null; returning null", null);
            return null;
        }
        try {
            return EvernoteService.getSession(Evernote.getAppContext(), account.getAccountInfo()).getPromotionStatus(list);
        }
        catch (EDAMSystemException ex) {
            // A system exception is logged twice: once with its stack trace and once with the name
            // of its error code.
            final Logger2 logger = PromotionManager.LOG;
            logger.error("getPromotionStatusSynchronous - EDAMSystemException thrown: ", ex);
            final StringBuilder sb = new StringBuilder();
            sb.append("getPromotionStatusSynchronous - EDAMSystemException.errorCode =  ");
            sb.append(ex.getErrorCode().name());
            logger.error(sb.toString(), null);
        }
        catch (Exception ex2) {
            PromotionManager.LOG.error("getPromotionStatusSynchronous - exception thrown: ", ex2);
        }
        return null;
    }
    
    /**
     * Fetches the marketing info entry and stores it in SessionState.
     *
     * @param account Account2
     * @return true if the marketing info was received else false
     */
    public static boolean refreshAndSaveMarketingCard(final Account2 account) {
        // Posts the device id and the session's authentication token as a form to the marketing
        // URL's activity-entry action and expects a JSON object back. False covers disabled
        // marketing, an empty marketing URL, a failed token lookup and a failed request.
        if (!account.getAccountInfo().isMarketingEnabled()) {
            return false;
        }
        PromotionManager.LOG.debug("refreshAndSaveMarketingInfo", null);
        if (TextUtils.isEmpty(account.getAccountInfo().getMarketingUrl())) {
            return false;
        }
        final Request.Builder requestBuilder = HttpRequestHelper.createRequestBuilder(account.getAccountInfo().getMarketingUrl() + "/GoldFishInterface.action?getMarketingPromotionActivityEntry=true");
        final okhttp3.FormBody.Builder formBuilder = new okhttp3.FormBody.Builder();
        formBuilder.add("deviceIdentifier", DeviceInfo.getDeviceId());
        // Any failure to get the session or its token aborts before a request is sent.
        try {
            formBuilder.add("auth", EvernoteService.getSessionForAccount(account).getAuthenticationToken());
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        requestBuilder.method("POST", formBuilder.build());
        JSONObject requestForJSON;
        try {
            requestForJSON = HttpRequestHelper.requestForJSON(requestBuilder.build());
        }
        catch (Exception ex2) {
            ex2.printStackTrace();
            Tracker.trackEvent("list_miss", "list_miss_request", "goldfish_miss_event", null);
            PromotionManager.LOG.error("get marketing Info data error", null);
            requestForJSON = null;
        }
        if (requestForJSON == null) {
            return false;
        }
        // Only IsShow, Text and PicX2Url are written into the SessionState singleton, as its
        // initialized flag, auth token and refresh token. Absent keys become false or an empty
        // string through the opt getters.
        final SessionState instance = SessionState.getInstance();
        instance.setInitialized(requestForJSON.optBoolean("IsShow"));
        requestForJSON.optBoolean("IsShowNew");
        instance.setAuthToken(requestForJSON.optString("Text"));
        requestForJSON.optString("PicUrl");
        instance.setRefreshToken(requestForJSON.optString("PicX2Url"));
        requestForJSON.optString("EntryEvent");
        return true;
    }
    
    /**
     * Reads the activity entry through a user store client built for the marketing URL, using the
     * account's stored auth token. The result is null when marketing is off, the URL is empty, or
     * client creation or the call throws, because the entry is assigned only after a successful
     * call.
     */
    @Nullable
    public static MarketingPromotionEntry fetchMarketingCard(final Account2 account) {
        if (!account.getAccountInfo().isMarketingEnabled()) {
            return null;
        }
        PromotionManager.LOG.debug("refreshAndSaveMarketingCard", null);
        final String marketingUrl = account.getAccountInfo().getMarketingUrl();
        if (TextUtils.isEmpty(marketingUrl)) {
            return null;
        }
        MarketingPromotionEntry marketingPromotionActivityEntry = null;
        try {
            final UserStoreClient client = EdamEncoder.createClient(marketingUrl, new File(AccountUtils.file().getPath()));
            marketingPromotionActivityEntry = client.getMarketingPromotionActivityEntry(account.getAccountInfo().getAuthToken(), DeviceInfo.getDeviceId());
            return marketingPromotionActivityEntry;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return marketingPromotionActivityEntry;
        }
    }
    
    /**
     * Builds a card request for the given location with the device id, the user agent, the session
     * token and a fixed client version, and sends it through a user store client for the marketing
     * URL. Every failure path returns null.
     */
    @Nullable
    public static List<MarketingPromotion> fetchMarketingCardList(final Account2 account, final LocationConfigType locationType) {
        if (!account.getAccountInfo().isMarketingEnabled()) {
            return null;
        }
        PromotionManager.LOG.debug("refreshAndSaveMarketingCard ", null);
        final String marketingUrl = account.getAccountInfo().getMarketingUrl();
        if (TextUtils.isEmpty(marketingUrl)) {
            return null;
        }
        List<MarketingPromotion> marketingPromotionCardV4 = null;
        try {
            final UserStoreClient client = EdamEncoder.createClient(marketingUrl, new File(AccountUtils.file().getPath()));
            final MarketingPromotionCardRequest marketingPromotionCardRequest = new MarketingPromotionCardRequest();
            marketingPromotionCardRequest.setLocationConfigType(locationType);
            marketingPromotionCardRequest.setDeviceIdentifier(DeviceInfo.getDeviceId());
            marketingPromotionCardRequest.setUserAgent(DeviceInfo.getUserAgent());
            marketingPromotionCardRequest.setAuthToken(EvernoteService.getSessionForAccount(account).getAuthenticationToken());
            marketingPromotionCardRequest.setVersion("10.8.89");
            marketingPromotionCardV4 = client.getMarketingPromotionCardV4(marketingPromotionCardRequest);
            return marketingPromotionCardV4;
        }
        catch (Exception ex) {
            // Failures are tracked under three labels: a missing package counts as a version miss;
            // transport, I/O and JSON errors count as a request miss; anything else counts as a
            // token miss.
            ex.printStackTrace();
            if (ex instanceof PackageManager.NameNotFoundException) {
                Tracker.trackEvent("card_miss", "card_miss_version", "goldfish_miss_event", null);
                PromotionManager.LOG.error("refreshAndSaveMarketingCard PackageManager NameNotFoundException", ex);
                return marketingPromotionCardV4;
            }
            if (ex instanceof TransportException || ex instanceof IOException || ex instanceof JSONException) {
                Tracker.trackEvent("card_miss", "card_miss_request", "goldfish_miss_event", null);
                PromotionManager.LOG.error("get marketingCard data error", null);
                return marketingPromotionCardV4;
            }
            Tracker.trackEvent("card_miss", "card_miss_token", "goldfish_miss_event", null);
            PromotionManager.LOG.error("refreshAndSaveMarketingCard authenticationToken error ", ex);
            return marketingPromotionCardV4;
        }
    }
    
    /**
     * Refreshes the promotion card and stores the first promotion that was not clicked yet in SessionManager.
     *
     * @param account Account2
     * @return true if a promotion is stored else false
     */
    public static boolean refreshAndSaveCard(final Account2 account) {
        return refreshAndSaveCardOfType(account, LocationConfigType.CARD);
    }
    
    /**
     * Refreshes the top card and stores the first promotion that was not clicked yet in SessionManager.
     *
     * @param account Account2
     * @return true if a promotion is stored else false
     */
    public static boolean refreshAndSaveTopCard(final Account2 account) {
        return refreshAndSaveCardOfType(account, LocationConfigType.ANDROID_TOP);
    }
    
    /**
     * Stores the first promotion for the location whose id has not been clicked, then shows the
     * promotion card at once or after an update check. The result is true when the chosen
     * SessionManager holds a non-zero promotion id. Example: with ids "12" and "15" and 12
     * clicked, 15 is stored and the result is true.
     */
    public static boolean refreshAndSaveCardOfType(final Account2 account, final LocationConfigType locationConfigType) {
        if (!account.getAccountInfo().isMarketingEnabled()) {
            return false;
        }
        PromotionManager.LOG.debug("refreshAndSaveMarketingCard ", null);
        if (TextUtils.isEmpty(account.getAccountInfo().getMarketingUrl())) {
            return false;
        }
        final List<MarketingPromotion> marketingCardList = fetchMarketingCardList(account, locationConfigType);
        final Logger2 log = PromotionManager.LOG;
        final StringBuilder sb = new StringBuilder();
        sb.append("promo_clicked_ids: ");
        sb.append(AppPrefs.promoClickedIdsTable.getValue());
        log.debug(sb.toString(), null);
        // A null or empty list from a failed fetch leaves the previously stored fields untouched.
        if (marketingCardList != null && marketingCardList.size() > 0) {
            Iterator<MarketingPromotion> iterator = marketingCardList.iterator();
            MarketingPromotion promotion = null;
            while (iterator.hasNext()) {
                promotion = iterator.next();
                PromotionManager.LOG.debug("return_result_pid: " + promotion.getPid(), null);
                if (!AppPrefs.promoClickedIdsTable.getValue().contains(promotion.getPid())) {
                    SessionManager accountListenerRegistry;
                    // CARD promotions go to the plain instance and every other location goes to
                    // the synchronized one, so the two slots are kept apart.
                    if (locationConfigType == LocationConfigType.CARD) {
                        accountListenerRegistry = SessionManager.getInstance();
                    }
                    else {
                        accountListenerRegistry = SessionManager.getSynchronizedInstance();
                    }
                    // The promotion id becomes the sync state through pidAsInt, and the link, the
                    // event label and the high-resolution banners go into the URL fields. The loop
                    // stops at the first unclicked promotion.
                    accountListenerRegistry.setSyncState(pidAsInt(promotion.getPid()));
                    promotion.getBackGroundColor();
                    promotion.getDueDate();
                    promotion.getPageBannerUrl();
                    accountListenerRegistry.setNoteStoreUrl(promotion.getPageBannerX2Url());
                    accountListenerRegistry.setUserStoreUrl(promotion.getUrl());
                    accountListenerRegistry.setWebUrl(promotion.getEventLabel());
                    promotion.getDarkModePageBannerUrl();
                    accountListenerRegistry.setServiceUrl(promotion.getDarkModePageBannerX2Url());
                    promotion.getDarkModebackGroundColor();
                    break;
                }
            }
        }
        // Both checks read the plain instance, whatever the location. A stored link that is an app
        // update defers the decision to CardRefreshListener, which shows or blocks the card once
        // the update check answers.
        if (SessionManager.getInstance() != null && DeepLinkHelper.isUpdateUrl(SessionManager.getInstance().getUserStoreUrl())) {
            AppUpdater.checkForUpdate(Evernote.getAppContext(), new CardRefreshListener(account));
        }
        // Any other link force-shows the card at once unless its stored id was clicked. The
        // clicked ids are compared against the decimal string of the stored int.
        if (SessionManager.getInstance() != null && !DeepLinkHelper.isUpdateUrl(SessionManager.getInstance().getUserStoreUrl()) && !AppPrefs.promoClickedIdsTable.getValue().contains(String.valueOf(SessionManager.getInstance().getSyncState()))) {
            MessageManager.getInstance().setMessageState(MessageCard.CardType.PROMOTION_CARD, MessageCard.CardState.FORCE_SHOWN, false);
            MessageManager.getInstance().refreshCardHolders();
        }
        SessionManager accountListenerRegistry2;
        if (locationConfigType == LocationConfigType.CARD) {
            accountListenerRegistry2 = SessionManager.getInstance();
        }
        else {
            accountListenerRegistry2 = SessionManager.getSynchronizedInstance();
        }
        // Only the top location calls notifyListeners on its registry.
        if (locationConfigType == LocationConfigType.ANDROID_TOP) {
            accountListenerRegistry2.notifyListeners();
        }
        // Zero means no promotion; it is also the value stored for a non-numeric id. When no
        // unclicked promotion was found, the id stored by an earlier call decides the result.
        return accountListenerRegistry2.getSyncState() != 0;
    }
    
    /**
     * Record whether or not specific promotions have been shown to the user in an async method.
     */
    public static void promotionsShownAsync(final Account2 account, final List<String> list, final PromotionsShownListener promotionsShownListener) {
        // The listener is held weakly, so the worker thread does not keep it alive. If it has been
        // collected by the time the call ends, no callback is made.
        final WeakReference<PromotionsShownListener> callback = new WeakReference<>(promotionsShownListener);
        // Each call starts a new thread, and the listener is called back on that thread rather
        // than on the caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Promotion> promotionsShownSync = PromotionManager.promotionsShownSync(account, list);
                // A failed report is queued through PostRunnable as a PromotionsShownSyncTask
                // built from the ids and the account, before the listener is told of the failure.
                if (promotionsShownSync == null) {
                    PromotionManager.LOG.error("promotionsShown() - promotionsShown API call failed, creating SyncTask", null);
                    PostRunnable.enqueue(new PromotionsShownSyncTask(PromotionsShownSyncTask.constructJSON(new JSONObject(), list, account)));
                }
                final PromotionsShownListener listener = callback.get();
                if (listener != null) {
                    if (promotionsShownSync != null) {
                        listener.onSuccess(promotionsShownSync);
                    }
                    else {
                        listener.onFailure();
                    }
                }
            }
        }).start();
    }
    
    /**
     * Record whether or not specific promotions have been shown to the user in a sync method.
     */
    public static List<Promotion> promotionsShownSync(final Account2 account, final List<String> list) {
        // Returns the server's promotions, or null for a missing or inactive account, an empty id
        // list, or any failure.
        List<Promotion> list2 = null;
        DisplayUtils.assertNotMainThread();
        if (account == null || !account.isActive()) {
            PromotionManager.LOG.warn("promotionsShownSynchronous - accountInfo is null; returning null", null);
            return null;
        }
        if (CollectionUtil.isCollectionEmpty(list)) {
            PromotionManager.LOG.warn("promotionsShownSynchronous - promotionsIds list is empty; returning null", null);
            return null;
        }
        try {
            // The test preference forces the failure path. The thrown Exception lands in the
            // Throwable handler, which reports it and returns null, so the async caller queues a
            // sync task.
            final boolean alwaysFailPromotionsShown = AppPrefs.TestPrefs.alwaysFailPromotionsShown.getValue();
            if (!alwaysFailPromotionsShown) {
                list2 = EvernoteService.getSession(Evernote.getAppContext(), account.getAccountInfo()).promotionsShown(list);
                return list2;
            }
            throw new Exception("Deliberately failing promotions shown.");
        }
        catch (EDAMSystemException ex2) {
            // System exceptions are logged with their error code and reported, then fall through
            // to the final return of null.
            PromotionManager.LOG.error("promotionsShownSynchronous - EDAMSystemException thrown: ", ex2);
            final Logger2 log = PromotionManager.LOG;
            final StringBuilder sb = new StringBuilder();
            sb.append("promotionsShownSynchronous - EDAMSystemException.errorCode =  ");
            sb.append(ex2.getErrorCode().name());
            log.error(sb.toString(), null);
            CrashReporter.reportException(ex2);
        }
        catch (Throwable t) {
            PromotionManager.LOG.error("promotionsShownSynchronous - exception thrown: ", t);
            CrashReporter.reportException(t);
            return null;
        }
        return null;
    }
    
    /**
     * Strips promotions that point to an app update out of the list and puts them back once the update check succeeds.
     */
    private static void stripInvalidUrlPromotions(final List<MarketingPromotion> list, final RefreshCallback refreshCallback) {
        // Works in place on the caller's list, which has already been returned by the time the
        // update check answers. An empty list, or one with no update links, starts no check and
        // never calls refreshCallback.
        if (list.size() == 0) {
            return;
        }
        final SparseArray<MarketingPromotion> sparseArray = new SparseArray<>();
        // Walking backwards keeps the indexes of items not yet visited valid after a removal, and
        // each removed item is keyed by its original index. Example: [A, U1, B, U2] removes U2 at
        // 3, then U1 at 1, leaving [A, B] with keys 1 and 3.
        for (int i = list.size() - 1; i >= 0; --i) {
            final MarketingPromotion marketingPromotion = list.get(i);
            if (marketingPromotion != null && DeepLinkHelper.isUpdateUrl(marketingPromotion.getUrl())) {
                sparseArray.put(i, marketingPromotion);
                list.remove(i);
            }
        }
        if (sparseArray.size() > 0) {
            AppUpdater.checkForUpdate(Evernote.getAppContext(), new AppUpdater.UpdateListener() {
                @Override
                public void onFailure() {
                    // A failed check leaves the update promotions out but still signals the
                    // callback.
                    if (refreshCallback != null) {
                        refreshCallback.onFinished();
                    }
                }
                
                @Override
                public void onResult(final boolean result) {
                    // SparseArray yields its keys in ascending order, so reinserting restores the
                    // original positions: U1 at 1 gives [A, U1, B], then U2 at 3 gives [A, U1, B,
                    // U2]. A key beyond the end of the list is skipped.
                    if (result && sparseArray != null && list != null) {
                        for (int i = 0; i < sparseArray.size(); ++i) {
                            final int key = sparseArray.keyAt(i);
                            if (key >= 0 && key <= list.size()) {
                                final MarketingPromotion marketingPromotion = sparseArray.valueAt(i);
                                if (marketingPromotion != null) {
                                    list.add(key, marketingPromotion);
                                }
                            }
                        }
                    }
                    if (refreshCallback != null) {
                        refreshCallback.onFinished();
                    }
                }
            });
        }
    }
    
    /** The session manager keeps the promotion id as an int; 0 (no promotion) for an id that is not a number. */
    static int pidAsInt(String pid) {
        // Example: "42" gives 42, while "abc", null or an id beyond the int range gives 0.
        try {
            return Integer.parseInt(pid);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Synchronized on the class, so concurrent refreshes run one at a time. Asks the session's
     * user store for the activity list: a null reply is returned as is, an empty one becomes null,
     * and otherwise update-link promotions are stripped before the list is returned. Session and
     * network errors propagate to the caller.
     */
    public static synchronized List<MarketingPromotion> refreshAndSavePromotionList(final Account2 account, final RefreshCallback refreshCallback) throws Exception {
        PromotionManager.LOG.debug("refreshAndSaveMarketingPromotionList", null);
        final MarketingPromotionListRequest marketingPromotionListRequest = new MarketingPromotionListRequest();
        // A null account fails here with a NullPointerException, before any session lookup.
        Objects.requireNonNull(account);
        marketingPromotionListRequest.setAuthToken(EvernoteService.getSessionForAccount(account).getAuthenticationToken());
        marketingPromotionListRequest.setDeviceIdentifier(DeviceInfo.getDeviceId());
        marketingPromotionListRequest.setUserAgent(DeviceInfo.getUserAgent());
        marketingPromotionListRequest.setVersion("10.8.89");
        final List<MarketingPromotion> marketingPromotionActivityListV3 = EvernoteService.getSessionForAccount(account).getUserStoreClient().getMarketingPromotionActivityListV3(marketingPromotionListRequest);
        if (marketingPromotionActivityListV3 != null) {
            if (marketingPromotionActivityListV3.size() == 0) {
                return null;
            }
            stripInvalidUrlPromotions(marketingPromotionActivityListV3, refreshCallback);
        }
        return marketingPromotionActivityListV3;
    }
    
    /**
     * Callback for promotionsShownAsync, invoked on its worker thread with either the server's
     * reply or a failure.
     */
    public interface PromotionsShownListener
    {
        void onFailure();
        
        void onSuccess(final List<Promotion> p0);
    }
    
    /**
     * Signalled by stripInvalidUrlPromotions when an update check ends, whatever its outcome.
     */
    public interface RefreshCallback
    {
        void onFinished();
    }
}
