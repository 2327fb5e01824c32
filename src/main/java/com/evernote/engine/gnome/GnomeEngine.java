/*
 * Decides when to fetch and show server-hosted upgrade choice pages for device, manage-devices,
 * note-size and quota limits, and keeps per-user device counts. A lazily created singleton seeds
 * the counts from each account's stored info in initialize, refreshes them in syncComplete, and
 * sends a local broadcast when they change. Each fetch path first loads prices as an RxJava Single
 * on the io scheduler. It then builds the page URL with query parameters and product data, runs a
 * blocking OkHttp request, and passes the HTML to htmlPreloadDone. That method either gives the
 * result to a caller-supplied listener on the handler thread or offers it to registered callbacks,
 * newest first, until one shows it.
 */
package com.evernote.engine.gnome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import billing.BillingProviderType;

import com.evernote.AppPrefs;
import com.evernote.billing.BillingUtil;
import com.evernote.billing.prices.Price;
import com.evernote.client.Account2;
import com.evernote.client.AccountInfo2;
import com.evernote.client.gtm.tests.EngineControllerTest;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.AccountUtils;
import com.evernote.util.ActivityUtils;
import com.evernote.util.CrashReporter;
import com.evernote.util.TabletUtils;
import com.google.auto.value.AutoValue;

import deeplink.BaseEngine;

import io.reactivex.Single;

import http.HttpClientFactory;

import logging2.Logger2;

import com.evernote.engine.comm.CommEngine;

import notestore.SyncExtras;

import net.RequestFactory;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import java.net.SocketException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import placement.PlacementType;

import app.image.ServiceLevel;

/**
 * Manages the device choice, manage devices and quota limit choice screens.
 */
@SuppressWarnings("deprecation")
public class GnomeEngine extends BaseEngine<GnomeWebViewListener>
{
    /**
     * Fetch types choose the page URL, query parameters, delivery route in htmlPreloadDone and
     * analytics source. Only 2 and 3 build the QuotaLimitChoice URL; any other value builds the
     * GnomeChoice URL. Type 4 has a case only in trackChoiceEvent.
     */
    private static final int FETCH_FOR_CHOICE_SCREEN = 0;
    private static final int FETCH_FOR_MANAGE_DEVICES = 1;
    private static final int FETCH_FOR_NOTE_SIZE_LIMIT = 2;
    private static final int FETCH_FOR_QUOTA_LIMIT = 3;
    private static final int FETCH_FOR_BUSINESS_CARD_LIMIT = 4;

    /**
     * Device counts keyed by account user id. initialize and syncComplete fill it, and shutdown
     * empties it. An id with no entry reads as -1 through the private getters, which the rest of
     * the class treats as "not known yet".
     */
    private SparseArray<DeviceCounts> deviceCounts = new SparseArray<>();
    /**
     * Only read and written through the synchronized isDidUpgrade and setDidUpgrade accessors.
     */
    private boolean didUpgrade;
    private static GnomeEngine instance;
    /**
     * Set through setOnPurchaseScreen. While true, syncComplete does not preload the choice
     * screen.
     */
    private boolean isShowingPurchaseScreen;
    /**
     * Set through setShowingMessage. While true, syncComplete does not preload the choice screen,
     * so a second page is not stacked on one already showing.
     */
    private boolean isShowingMessage;

    protected final static Logger2 log = Logger2.forClass(GnomeEngine.class);


    /**
     * Synchronized so that concurrent first calls create a single instance. The instance is not
     * initialized here; initialize or initializeIfNeeded does that later.
     */
    public synchronized static GnomeEngine getInstance()
    {
        if (instance == null)
        {
            instance = new GnomeEngine();
        }
        return instance;
    }

    @Override
    protected Logger2 getLogger() {
        return log;
    }

    @Override
    public boolean shutdown() {
        // If the base engine refuses to shut down, the counts and the initialized flag are left as
        // they are, so the engine stays usable.
        if (!super.shutdown()) {
            log.error("shutdown - super.shutdown returned false so aborting shutdown", null);
            return false;
        }
        // Clearing the counts and resetting initialized means the next initializeIfNeeded call
        // reseeds the counts from account info.
        deviceCounts.clear();
        initialized = false;
        return true;
    }

    /**
     * Removes a previously added GnomeEngineCallbackInterface using the unique key value that was used when adding
     * the callback.
     * @param key The key that was used when the callback interface was added.
     */
    public void removeGnomeEngineCallbackInterface(String key)
    {
        log.debug("removeGnomeEngineCallbackInterface - called with key = " + key, null);

        unregisterCallback(key);
    }

    public synchronized boolean isDidUpgrade()
    {
        return didUpgrade;
    }

    /**
     * Seeds device counts from each account's stored account info and marks the engine
     * initialized. It returns early, leaving initialized false, when the context is null or
     * EngineControllerTest forbids it, and a second call is ignored. The context is only checked
     * for null and is not kept. With no accounts the map stays empty but initialized still becomes
     * true, so the getters return -1 until a sync arrives.
     */
    public void initialize(Context context) {
        log.debug("initialize - called", null);
        if (initialized) {
            log.warn("initialize - already initialized; aborting!", null);
            return;
        }

        // Check if the incoming context is valid.
        if (context == null) {
            log.warn("initialize - context is null; aborting!", null);
            return;
        }

        if (!EngineControllerTest.enginesAllowedToInitialize()) {
            log.warn("initialize - EngineControllerTest does not allow initialization; aborting", null);
            return;
        }

        log.debug("refreshDeviceCounts - caller = initialize", null);

        if (AccountUtils.accountManager().hasAccounts()) {
            Iterator iterator = AccountUtils.accountManager().getAccounts().iterator();
            while (iterator.hasNext()) {
                Account2 account = (Account2) iterator.next();
                if (BaseEngine.DEBUG) {
                    log.debug("initialize - user id = " + account.getUserId(), null);
                }

                int currentDevicesUsed = account.getAccountInfo().getUserDevicesUsed();
                int advertisedDeviceLimit = account.getAccountInfo().getUserAdvertisedDeviceLimit();

                // put replaces any earlier entry for the same user id, so repeated seeding never
                // creates duplicates.
                deviceCounts.put(account.getUserId(),
                        new AutoValue_GnomeEngine_DeviceCounts(currentDevicesUsed, advertisedDeviceLimit));

                log.debug("refreshDeviceCounts - mCurrentDevicesUsed = " + currentDevicesUsed + "; " +
                        "mAdvertisedDeviceLimit = " + advertisedDeviceLimit, null);
            }
        }

        initialized = true;
    }

    /**
     * AutoValue generates AutoValue_GnomeEngine_DeviceCounts, an immutable value class that
     * implements these two getters; entries are replaced, never changed in place.
     */
    @AutoValue
    public abstract static class DeviceCounts {
        public abstract int getAdvertisedDeviceLimit();
        public abstract int getCurrentDevicesUsed();
    }

    /**
     * Runs after a sync for one account. It takes devices used from the sync extras and the
     * advertised limit from account info, and broadcasts if either changed. It then preloads the
     * choice screen only when the sync asks for it and every on-screen check below passes.
     */
    public void syncComplete(@NonNull final Account2 account, SyncExtras syncExtras) {
        if (!initializeIfNeeded(true)) {
            log.warn("syncState - gnomeEngineInitialized returned false; aborting!", null);
            return;
        }

        if (syncExtras == null) {
            log.warn("syncComplete - syncState is null; aborting!", null);
            return;
        }

        if (account == null) {
            log.warn("syncComplete - null account info, !", null);
            return;
        }

        // Get the old values for later comparison.
        int oldCurrentDevicesUsed = getCurrentDevicesUsed(account);
        int oldAdvertisedDeviceLimit = getAdvertisedDeviceLimit(account);

        int currentDevicesUsed = syncExtras.getCurrentDevicesUsed();
        int advertisedDeviceLimit = account.getAccountInfo().getUserAdvertisedDeviceLimit();

        // Always update the values, even if they're the same.
        deviceCounts.put(account.getUserId(),
                new AutoValue_GnomeEngine_DeviceCounts(currentDevicesUsed, advertisedDeviceLimit));

        log.debug("syncComplete - mCurrentDevicesUsed = " + currentDevicesUsed + "; " +
                "mAdvertisedDeviceLimit = " + advertisedDeviceLimit, null);

        // Compare the old values with the new ones and let the app know if they changed.
        if (oldCurrentDevicesUsed != currentDevicesUsed ||
                oldAdvertisedDeviceLimit != advertisedDeviceLimit) {
            log.debug("syncComplete - device values or can show Gnome stuff has changed; " +
                    "sending GNOME_STATE_CHANGED broadcast", null);

            Context context = getContext();
            if (context != null) {
                // LocalBroadcastManager delivers this only inside the app process, to receivers
                // registered with it for this action string.
                Intent intent = new Intent("com.obnevio.action.GNOME_STATE_CHANGED");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            } else {
                log.warn("syncComplete - unable to get valid context to send GNOME_STATE_CHANGED broadcast", null);
            }
        }

        log.debug("shouldShowChoiceScreen - called", null);

        // Starts true and is cleared by the first failing check. The checks run in this order:
        // server flag, live context, network reachability, a message already showing, the purchase
        // screen, then a full-screen CommEngine placement.
        boolean showChoiceScreen = true;
        if (!syncExtras.isShowChoiceScreen()) {
            log.debug("shouldShowChoiceScreen - isShowChoiceScreen() returned false; aborting!", null);
            showChoiceScreen = false;
        } else {
            Context context = getContext();
            if (context == null) {
                log.error("shouldShowChoiceScreen - no valid context found to check network connectivity; returning false", null);
                showChoiceScreen = false;
            } else if (DisplayUtils.isNetworkUnreachable(context)) {
                log.error("shouldShowChoiceScreen - network is unreachable; returning false", null);
                showChoiceScreen = false;
            } else if (isShowingMessage) {
                log.debug("shouldShowChoiceScreen - already showing choice screen; returning false", null);
                showChoiceScreen = false;
            } else if (isShowingPurchaseScreen) {
                log.debug("shouldShowChoiceScreen - currently showing purchase screen; returning false", null);
                showChoiceScreen = false;
            } else if (!CommEngine.getInstance().isShowing(PlacementType.FULLSCREEN)) {
                log.debug("shouldShowChoiceScreen - returning true", null);
            } else {
                log.debug("shouldShowChoiceScreen - CommEngine is showing a message; returning false", null);
                showChoiceScreen = false;
            }
        }

        if (showChoiceScreen) {
            // Passes false so that the server-side check on whether the page should be shown still
            // applies.
            preloadChoiceScreenHtml(account, false);
        }
    }

    /**
     * Internal builds only. Preloads with forceFetch set, which skips the sync-time checks in
     * syncComplete and adds ignoreCheckShowChoiceScreen=true so the server skips its own check.
     */
    public void forceLoadChoiceScreenHtml(Account2 accountInfo) {
        if (!AccountUtils.features().isInternalBuild()) {
            log.warn("forceLoadChoiceScreenHtml - called on non-internal build; aborting", null);
            return;
        }
        preloadChoiceScreenHtml(accountInfo, true);
    }

    /**
     * Shows a built-in sample page in the choice screen.  Only works on internal builds.
     */
    public void loadLocalTestHtml() {
        if (!AccountUtils.features().isInternalBuild()) {
            log.error("loadLocalTestHtml - called on non-internal build; aborting", null);
            return;
        }

        // Skips fetching and prices entirely. The fixed page goes straight to showChoiceScreen
        // with about:blank as its base URL, so it appears only if a registered callback accepts
        // it. Its links exercise the choice deep links: purchase with serviceLevel, offerCode and
        // subscriptionPeriod variants, then logout and close, plus a line of mixed-script text.
        showChoiceScreen(AccountUtils.defaultAccount().getAccountInfo(),
                "about:blank",
                "<html>\n<body>\n<h1>\u4f60\u597d\uff0c\u4e16\u754c! - GnomeEngine.SAMPLE_HTML</h1>\n<ul>\n<li><a href=\"evernote://choice/purchase\">evernote://choice/purchase</a></li><li><a href=\"evernote://choice/purchase?serviceLevel=PLUS\">evernote://choice/purchase?serviceLevel=PLUS</a></li><li><a href=\"evernote://choice/purchase?serviceLevel=PREMIUM\">evernote://choice/purchase?serviceLevel=PREMIUM</a></li><li><a href=\"evernote://choice/purchase?serviceLevel=PLUS&offerCode=ctxt_choice\">evernote://choice/purchase?serviceLevel=PLUS&offerCode=ctxt_choice</a></li><li><a href=\"evernote://choice/purchase?serviceLevel=PREMIUM&offerCode=ctxt_choice\">evernote://choice/purchase?serviceLevel=PREMIUM&offerCode=ctxt_choice</a></li><li><a href=\"evernote://choice/purchase?serviceLevel=PLUS&offerCode=choice\">evernote://choice/purchase?serviceLevel=PLUS&offerCode=choice</a></li><li><a href=\"evernote://choice/purchase?serviceLevel=PREMIUM&offerCode=choice\">evernote://choice/purchase?serviceLevel=PREMIUM&offerCode=choice</a></li><li><a href=\"evernote://choice/purchase?serviceLevel=PLUS&subscriptionPeriod=MONTHLY\">evernote://choice/purchase?serviceLevel=PLUS&subscriptionPeriod=MONTHLY</a></li><li><a href=\"evernote://choice/purchase?serviceLevel=PLUS&subscriptionPeriod=YEARLY\">evernote://choice/purchase?serviceLevel=PLUS&subscriptionPeriod=YEARLY</a></li><li><a href=\"evernote://choice/purchase?serviceLevel=PREMIUM&subscriptionPeriod=MONTHLY\">evernote://choice/purchase?serviceLevel=PREMIUM&subscriptionPeriod=MONTHLY</a></li><li><a href=\"evernote://choice/purchase?serviceLevel=PREMIUM&subscriptionPeriod=YEARLY\">evernote://choice/purchase?serviceLevel=PREMIUM&subscriptionPeriod=YEARLY</a></li><li><a href=\"evernote://choice/logout\">evernote://choice/logout</a></li><li><a href=\"evernote://choice/close\">evernote://choice/close</a></li><br>UTF-8 character test: \u4f60\u597d\uff0c\u4e16\u754c!, \u300c\u3053\u3093\u306b\u3061\u306f\u4e16\u754c!, \uc548\ub155\ud558\uc138\uc694 \uc138\uacc4!, \u041f\u0440\u0438\u0432\u0435\u0442 \u043c\u0438\u0440!<br></body>");
    }

    /**
     * Loads prices on the io scheduler and, once they arrive, fetches the choice screen HTML on
     * that same background thread. A price failure is only logged, so nothing is shown in that
     * case.
     */
    private void preloadChoiceScreenHtml(final Account2 account,
                                         final boolean ignoreCheckShowChoiceScreen) {
        if (!initializeIfNeeded(true)) {
            log.warn("preloadChoiceScreenHtml - engine is not initialized; aborting", null);
            return;
        }

        // The choice screen reaches the user only through registered callbacks (see
        // showChoiceScreen), so fetching with none registered would have nowhere to go.
        if (isCallbacksEmpty()) {
            log.warn("preloadChoiceScreenHtml - engine interface list is empty so we're probably in the background; aborting", null);
            return;
        }

        preloadPriceInformation(account)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new io.reactivex.functions.Consumer() {
                    @Override
                    public void accept(Object prices) throws Exception {
                        fetchChoiceScreenHtml(account, FETCH_FOR_CHOICE_SCREEN, ignoreCheckShowChoiceScreen, null);
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        log.error("preloadChoiceScreenHtml - price fetch failed: ", e);
                    }
                });
    }

    @Nullable
    private String getProductDataString(AccountInfo2 accountInfo) throws Exception{
        if (accountInfo == null) {
            return null;
        }

        BillingUtil billingUtil = accountInfo.getAccount().getBillingUtil();
        BillingProviderType providerType = billingUtil.getBillingProviderType(getContext());
        Map<String, Price> skuPriceMap;

        JSONObject json = new JSONObject();
        if (BillingProviderType.GOOGLE.equals(providerType)) {
            json.put("provider", "google");
            skuPriceMap = billingUtil.getSkuToPriceMap();
        } else if (BillingProviderType.WEB.equals(providerType)) {
            json.put("provider", "web");
            skuPriceMap = billingUtil.getInternalSkuToWebPriceMap();
        } else {  // Amazon
            // No prices are sent for Amazon.
            json.put("provider", "amazon");
            return json.toString();
        }

        // A missing map still yields the provider-only JSON rather than null, so the request can
        // still carry productData.
        if (skuPriceMap == null) {
            log.warn("getProductDataString - skuToPriceMap is null; returning now", null);
            return json.toString();
        }

        BillingUtil.internalLogPricingInfo(skuPriceMap, "GnomeEngine/getProductDataString");

        // Prices are keyed by internal SKU.
        for (Object o : skuPriceMap.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            String internalSku = (String)entry.getKey();
            Price price = (Price)entry.getValue();

            // Empty keys, null prices and unmatched SKUs are each skipped on their own, so one bad
            // entry does not drop the others.
            if (TextUtils.isEmpty(internalSku)) {
                log.warn("getProductDataString - internalSku is empty; skipping this entry", null);
                continue;
            }

            if (price == null) {
                log.warn("getProductDataString - price is null; skipping this entry", null);
                continue;
            }

            String skuKey;
            String priceKey;
            // The isEmpty check above also keeps null keys out of this string switch, which would
            // throw on a null value.
            switch (internalSku) {
                case "plus_1mon": {
                    skuKey = "plusMonthSku";
                    priceKey = "plusMonthPrice";
                    break;
                }
                case "plus_1year": {
                    skuKey = "plusYearSku";
                    priceKey = "plusYearPrice";
                    break;
                }
                case "premium_1mon": {
                    skuKey = "premiumMonthSku";
                    priceKey = "premiumMonthPrice";
                    break;
                }
                case "premium_1year": {
                    skuKey = "premiumYearSku";
                    priceKey = "premiumYearPrice";
                    break;
                }
                default: {
                    log.error("getProductDataString - internal sku could not be matched; skipping", null);
                    continue;
                }
            }

            json.put(skuKey, price.getProductSku());
            json.put(priceKey, price.getPriceString());
        }

        return json.toString();
    }

    @Nullable
    private Context getContext() {
        // Any live activity will do as a context.
        Context context = null;
        try {
            for (Activity activity : ActivityUtils.getAllActivities()) {
                if (activity != null) {
                    return activity;
                }
            }
        } catch (Exception e) {
            log.error("getContext - exception thrown: ", e);
        }
        return context;
    }

    /**
     * Entry point for the manage-devices page. Unlike the choice screen path, a price failure
     * still calls htmlPreloadDone with null content, so the listener receives openUrl and can stop
     * waiting.
     */
    void preloadManageDevicesHtml(final Account2 account, final GnomeWebViewListener listener) {
        if (!initializeIfNeeded(true)) {
            log.warn("preloadManageDevicesHtml - engine is not initialized; aborting", null);
            return;
        }

        preloadPriceInformation(account)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new io.reactivex.functions.Consumer() {
                    @Override
                    public void accept(Object prices) throws Exception {
                        fetchChoiceScreenHtml(account, FETCH_FOR_MANAGE_DEVICES, false, listener);
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        log.error("preloadManageDevicesHtml - price fetch failed: ", e);
                        htmlPreloadDone(account.getAccountInfo(), FETCH_FOR_MANAGE_DEVICES, null, null, listener, null);
                    }
                });
    }

    /**
     * Same flow for a limit page. type must be FETCH_FOR_QUOTA_LIMIT or FETCH_FOR_NOTE_SIZE_LIMIT
     * to reach the QuotaLimitChoice URL and the listener route in htmlPreloadDone. On a price
     * failure the listener still gets openUrl with null content.
     */
    void preloadQuotaLimitChoiceScreen(final Account2 account,
                                       final int type,
                                       String limitPageName,
                                       String openOrigin,
                                       boolean debug,
                                       final GnomeWebViewListener listener) {

        if (!initializeIfNeeded(true)) {
            log.warn("preloadQuotaLimitChoiceScreen - engine is not initialized; aborting", null);
            return;
        }

        preloadPriceInformation(account)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new io.reactivex.functions.Consumer() {
                    @Override
                    public void accept(Object prices) throws Exception {
                        fetchChoiceScreenHtml(account, type, false, listener);
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        log.error("preloadQuotaLimitChoiceScreen - price fetch failed: ", e);
                        htmlPreloadDone(account.getAccountInfo(), type, null, null, listener, null);
                    }
                });
    }

    /**
     * Returns the provider's price fetch as a Single. Null account info, a null provider, or any
     * provider other than GOOGLE and WEB gives an already-successful Single of an empty map, so
     * subscribers still go on to the HTML fetch.
     */
    protected Single<Map<String, Price>> preloadPriceInformation(Account2 account) {
        AccountInfo2 accountInfo = account.getAccountInfo();
        if (accountInfo == null) {
            log.warn("preloadPriceInformation - accountInfo is null; aborting", null);
            return Single.just(Collections.<String, Price>emptyMap());
        }

        final BillingUtil billingUtil = accountInfo.getAccount().getBillingUtil();
        final BillingProviderType billingProviderType = billingUtil.getBillingProviderType(getContext());
        if (billingProviderType == null) {
            log.warn("preloadPriceInformation - billingProviderType is null; aborting", null);
            return Single.just(Collections.<String, Price>emptyMap());
        }

        if (billingProviderType.equals(BillingProviderType.GOOGLE)) {
            return billingUtil.fetchGooglePlaySkuPrices();
        } else if (billingProviderType.equals(BillingProviderType.WEB)) {
            return billingUtil.fetchWebSkuToPriceMap();
        } else {
            // Amazon: no prices are fetched.
            return Single.just(Collections.<String, Price>emptyMap());
        }
    }

    /**
     * The same key later removes the interface through removeGnomeEngineCallbackInterface.
     * Registered interfaces are the ones showChoiceScreen offers the choice page to.
     */
    public void addGnomeEngineCallbackInterface(String key, GnomeWebViewListener gnomeEngineInterface)
    {
        log.debug("addGnomeEngineCallbackInterface - called with key = " + key, null);

        registerCallback(key, gnomeEngineInterface);
    }

    public synchronized void setDidUpgrade(boolean didUpgradeNow)
    {
        if (BaseEngine.DEBUG)
        {
            log.debug("setDidUpgrade - setting mDidUpgrade to " + didUpgradeNow, null);
        }
        didUpgrade = didUpgradeNow;
    }

    public synchronized void setOnPurchaseScreen(boolean isOnPurchaseScreenNow)
    {
        if (BaseEngine.DEBUG)
        {
            log.debug("setOnPurchaseScreen - setting mIsShowingPurchaseScreen to " + isOnPurchaseScreenNow, null);
        }
        isShowingPurchaseScreen = isOnPurchaseScreenNow;
    }

    public synchronized void setShowingMessage(boolean isShowingMessage) {
        if (BaseEngine.DEBUG) {
            log.debug("setShowingMessage - setting mIsShowingMessage to " + isShowingMessage, null);
        }
        this.isShowingMessage = isShowingMessage;
    }

    public int getCurrentDeviceCount(Account2 account)
    {
        // Public form of the private getter; it returns -1 when no counts are stored for the user.
        return getCurrentDevicesUsed(account);
    }

    private int getCurrentDevicesUsed(Account2 account)
    {
        // SparseArray.get returns null for a missing key, which is mapped to -1 here and in
        // getAdvertisedDeviceLimit.
        DeviceCounts counts = deviceCounts.get(account.getUserId());
        if (counts == null) {
            return -1;
        }
        return counts.getCurrentDevicesUsed();
    }

    private int getAdvertisedDeviceLimit(Account2 account)
    {
        DeviceCounts counts = deviceCounts.get(account.getUserId());
        if (counts == null) {
            return -1;
        }
        return counts.getAdvertisedDeviceLimit();
    }

    /**
     * Returns true whenever the forceManageDevicesDrawer test pref is on. Otherwise it returns
     * true only for a BASIC service level whose stored device count exceeds the advertised limit.
     * For example, 3 used against a limit of 2 returns true, while 2 against 2 returns false.
     */
    public boolean shouldShowManageConnectedDevices(Account2 account) {
        if (!initializeIfNeeded(true)) {
            log.warn("shouldShowManageConnectedDevices - gnomeEngineInitialized returned false; returning false", null);
            return false;
        }

        // Test setting that forces the manage devices drawer button to show.
        if (AppPrefs.TestPrefs.forceManageDevicesDrawer.getValue()) {
            log.warn("shouldShowManageConnectedDevices - FORCE_MANAGE_DEVICES_DRAWER is on; returning true", null);
            return true;
        }

        AccountInfo2 info = account.getAccountInfo();
        if (info == null) {
            log.warn("shouldShowManageConnectedDevices - accountInfo is null; returning false", null);
            return false;
        }

        ServiceLevel serviceLevel = info.getServiceLevel();
        if (serviceLevel == null) {
            log.warn("shouldShowManageConnectedDevices - service level is null; returning false", null);
            return false;
        }

        if (!serviceLevel.equals(ServiceLevel.BASIC)) {
            log.debug("shouldShowManageConnectedDevices - service level is not Basic; returning false", null);
            return false;
        }

        int currentCount = getCurrentDevicesUsed(account);
        int limitCount = getAdvertisedDeviceLimit(account);
        log.debug("shouldShowManageConnectedDevices - mCurrentDevicesUsed = " + currentCount + "; " +
                            "mAdvertisedDeviceLimit = " + limitCount, null);

        // Both a -1 from a missing entry and a zero count are read as "counts not known yet", so
        // the button stays hidden.
        if (currentCount <= 0 || limitCount <= 0) {
            // The count hasn't been set up yet.
            log.warn("shouldShowManageConnectedDevices - device count not ready yet; returning false", null);
            return false;
        }

        boolean doShow = currentCount > limitCount;
        log.debug("shouldShowManageConnectedDevices - returning = " + doShow, null);
        return doShow;
    }


    /**
     * Fetches the choice screen HTML and hands it on.  If the request fails, the given listener (if any) is
     * notified through {@link GnomeWebViewListener#onSevereError(int, String)}.
     *
     * @param account The the user account to use.
     * @param fetchType The type of choice screen to display.
     * @param forceFetch On internal builds, adds the ignoreCheckShowChoiceScreen flag to the request.
     * @param listener Optional interface for this event.
     */
    private void fetchChoiceScreenHtml(final Account2 account,
                                      final int fetchType,
                                      final boolean forceFetch,
                                      final GnomeWebViewListener listener) {
        // The trigger action is tracked and DisplayUtils.refresh runs before any check, so both
        // happen even when the fetch aborts just below.
        GnomeStateDisplay.trackAction("trigger", null, null);
        DisplayUtils.refresh();

        if (!initializeIfNeeded(true)) {
            log.warn("preloadHtml - gnomeEngineInitialized returned false; aborting!", null);
            return;
        }

        if (account == null) {
            log.warn("preloadHtml - accountInfo is null; aborting", null);
            return;
        }

        Uri.Builder b = null;
        String baseUrl;

        // Only types 2 and 3 take this branch. Here baseUrl keeps the query, for example
        // <serviceUrl>/QuotaLimitChoice.action?version=1&pageType=QUOTA, with clientDebugMode=true
        // placed first when the internal debug pref is on.
        if (fetchType == FETCH_FOR_NOTE_SIZE_LIMIT ||
            fetchType == FETCH_FOR_QUOTA_LIMIT) {

            // NOTE SIZE LIMIT / QUOTA LIMIT

            // Constructing URL and query parameters
            String url = account.getAccountInfo().getServiceUrl() + "/QuotaLimitChoice.action";
            b = Uri.parse(url).buildUpon();

            // Debug option - open the page in debug mode
            if (AccountUtils.features().isInternalBuild() && AppPrefs.TestPrefs.debugChoiceScreen.getValue()) {
                log.warn("preloadHtml - adding debug flag to choice screen loading", null);
                b.appendQueryParameter("clientDebugMode", "true");
            }

            b.appendQueryParameter("version", "1");

            // "pageType" can be either QUOTA or NOTE_SIZE -- whether this is to show a quota
            // limit or note size limit
            if (fetchType == FETCH_FOR_NOTE_SIZE_LIMIT) {
                b.appendQueryParameter("pageType", "NOTE_SIZE");
            } else {
                b.appendQueryParameter("pageType", "QUOTA");
            }
            baseUrl = b.toString();
        } else {
            // DEVICE and MANAGE DEVICES CHOICE

            // Constructing URL and query parameters
            String url = account.getAccountInfo().getServiceUrl() + "/GnomeChoice.action";
            b = Uri.parse(url).buildUpon();
            // baseUrl is captured before any parameter is appended, so in this branch it is the
            // bare GnomeChoice.action URL, while webUrl carries the full query.
            baseUrl = b.toString();
            AccountInfo2 accountInfo = account.getAccountInfo();
            Context ctx = getContext();
            boolean isManagingDevices = fetchType == FETCH_FOR_MANAGE_DEVICES;

            // Choose a proper "layout" value based on the physical type of the device.
            if (TabletUtils.isTablet()) {
                b.appendQueryParameter("layout", "android_tablet");
            } else {
                b.appendQueryParameter("layout", "android_phone");
            }

            // Managing devices sends "manageDevices", otherwise "prefetch".
            if (isManagingDevices) {
                b.appendQueryParameter("manageDevices", "true");
            } else {
                b.appendQueryParameter("prefetch", "true");
            }

            b.appendQueryParameter("buildVersion", "2032064");

            // The provider lookup needs both account info and a live context. When either is
            // missing, isSubscriptionsSupported is simply left out.
            if (accountInfo != null && ctx != null) {
                BillingProviderType billingProviderType = accountInfo.getAccount().getBillingUtil().getBillingProviderType(ctx);

                if (billingProviderType != null && billingProviderType.equals(BillingProviderType.WEB)) {
                    log.debug("appendQueryParamsToChoiceScreenUri - adding isSubscriptionsSupported to query params", null);
                    b.appendQueryParameter("isSubscriptionsSupported", "true");
                } else {
                    log.debug("appendQueryParamsToChoiceScreenUri - not WEB billing", null);
                }
            } else {
                log.warn("appendQueryParamsToChoiceScreenUri - accountInfo and/or context is null", null);
            }

            // If this is an internal build, allow some developer-specific choice screen tests to happen.
            if (AccountUtils.features().isInternalBuild()) {
                // Debug option - open the page in debug mode
                if (AppPrefs.TestPrefs.debugChoiceScreen.getValue()) {
                    log.warn("appendQueryParamsToChoiceScreenUri - adding debug flag to choice screen loading", null);
                    b.appendQueryParameter("clientDebugMode", "true");
                }
                // Debug option - ignore the check on the site side whether the choice screen should be shown.
                if (forceFetch) {
                    log.warn("appendQueryParamsToChoiceScreenUri - adding ignoreCheckShowChoiceScreen flag to choice screen loading", null);
                    b.appendQueryParameter("ignoreCheckShowChoiceScreen", "true");
                }
            }

            // Append any desired product data to the query parameters.
            try {
                String productData = getProductDataString(account.getAccountInfo());
                if (AppPrefs.TestPrefs.debugChoiceScreen.getValue()) {
                    log.debug("preloadHtml - productData = " + productData, null);
                }
                if (!TextUtils.isEmpty(productData)) {
                    b.appendQueryParameter("productData", productData);
                }
            } catch (Exception e) {
                log.error("preloadHtml - exception thrown getting product data: ", e);
            }
        }

        final String webUrl = b.toString();
        log.debug("getRequestBuilder - url = " + webUrl, null);

        // Create a request builder and add headers.
        Request.Builder requestBuilder = RequestFactory.newBuilder(webUrl, account.getAccountInfo().getAuthToken());

        // The same value is passed for all three timeouts of the client.
        long timeout = 60;
        OkHttpClient httpClient = HttpClientFactory.createClient(false, false, false, timeout, timeout, timeout);

        int maxRetryAttempts = 3; // Define the maximum number of retry attempts
        int attempt = 0; // Initialize attempt counter

        // Attempt to execute the request; only a SocketException leads to another attempt.
        Response response = null;
        // Only a SocketException advances attempt, so there are at most 3 tries. Every other
        // outcome leaves the loop by return or break during the pass in which it happens.
        while (attempt < maxRetryAttempts) {
            // Whether the empty result still has to be handed on when this attempt ends.
            boolean notifyFailure = true;
            try {
                response = httpClient.newCall(requestBuilder.build()).execute();
                // A non-200 response is reported to the listener through onSevereError and to
                // GnomeStateDisplay here. The matching tracking and return follow below, once the
                // null case has been handled.
                if (response == null || response.code() != 200) {
                    GnomeStateDisplay.logMessage("GnomeEngine preloadHtml response code: " + (response == null ? "null" : response.code()));
                    if (response != null) {
                        if (listener != null) {
                            listener.onSevereError(response.code(), response.message());
                        }
                        GnomeStateDisplay.reportError(false, response.code() + " " + response.message());
                    }
                }

                if (response == null) {
                    trackGnomeEvent(fetchType, "failed", "Null response from pre-fetch request");
                    log.warn("preloadHtml - response is null; aborting", null);
                    return;
                }

                // Note:  For debugging, this may at times be useful.
                if (AccountUtils.features().isInternalBuild() && response.headers() != null) {
                    log.debug("preloadHtml - response.headers = " + response.headers().toString(), null);
                }

                if (response.code() != 200) {
                    trackGnomeEvent(fetchType, "failed", "Non-200 code from pre-fetch request " + response.code());
                    log.warn("preloadHtml - response code (" + response.code() + ") is not 200; aborting", null);
                    return;
                }

                // string() reads the whole body. Trimming makes a whitespace-only body count as
                // empty in the check below.
                String fetchedHtml = response.body().string().trim();

                if (TextUtils.isEmpty(fetchedHtml)) {
                    trackGnomeEvent(fetchType, "failed", "Pre-fetched HTML content is empty");
                    log.error("preloadHtml - htmlContent is empty; aborting", null);

                    // Report back to the UI with an error so it knows loading is done.
                    if (listener != null) {
                        listener.onSevereError(response.code(), "Pre-fetched HTML content is empty");
                    }
                    GnomeStateDisplay.reportError(false, response.code() + " Pre-fetched HTML content is empty");

                    return;
                }

                GnomeStateDisplay.trackAction("request_succeeded", null, null);
                htmlPreloadDone(account.getAccountInfo(), fetchType, baseUrl, fetchedHtml, listener, webUrl);
                notifyFailure = false;
                break;
            } catch (SocketException e) {
                attempt++; // Increment the retry counter
                GnomeStateDisplay.logMessage("GnomeEngine preloadHtml SocketException occurred, retrying... attempt " + attempt);
                if (attempt >= maxRetryAttempts) {
                    GnomeStateDisplay.logMessage("GnomeEngine preloadHtml Max retry attempts reached, aborting.");
                    return;
                }
            } catch (Exception e) {
                String errorMessage = "GnomeEngine preloadHtml exception occurred: " + e.getMessage();
                GnomeStateDisplay.logMessage(errorMessage);
                GnomeStateDisplay.reportError(false, errorMessage);
                htmlPreloadDone(account.getAccountInfo(), fetchType, null, null, listener, webUrl);
                notifyFailure = false;
                break;
            } finally {
                // finally also runs on return and break, so the last response is closed on every
                // way out of an attempt.
                HttpClientFactory.closeResponse(response);
                if (notifyFailure) {
                    htmlPreloadDone(account.getAccountInfo(), fetchType, null, null, listener, webUrl);
                }
            }
        }
    }

    /**
     * Delivers a fetch result. Types 1, 2 and 3 go to the caller's listener through openUrl on the
     * handler thread, even when the content is null, and count as shown only when baseUrl and the
     * HTML are both non-empty. Every other type goes to showChoiceScreen, but only with non-empty
     * content; otherwise this just logs.
     */
    private void htmlPreloadDone(final AccountInfo2 accountInfo,
                                 int fetchType,
                                 @Nullable final String baseUrl,
                                 @Nullable final String htmlContent,
                                 final GnomeWebViewListener openUrlSampleListener,
                                 @Nullable final String webUrl) {
        if (fetchType == FETCH_FOR_MANAGE_DEVICES ||
            fetchType == FETCH_FOR_NOTE_SIZE_LIMIT ||
            fetchType == FETCH_FOR_QUOTA_LIMIT) {

            // Hand the content to the listener on the handler's thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (openUrlSampleListener != null) {
                        openUrlSampleListener.openUrl(accountInfo.getAccount(), baseUrl, htmlContent, webUrl);
                    } else {
                        log.warn("htmlPreloadDone - gnomeEngineCallbackInterface is null", null);
                    }
                }
            });

            if (!TextUtils.isEmpty(baseUrl) && !TextUtils.isEmpty(htmlContent)) {
                trackChoiceEvent(fetchType, "shown");
            }

            return;
        }

        // The choice screen is shown through the registered callback interfaces.
        if (!TextUtils.isEmpty(baseUrl) && !TextUtils.isEmpty(htmlContent)) {
            showChoiceScreen(accountInfo, baseUrl, htmlContent);
        } else {
            log.warn("htmlPreloadDone - baseUrl and/or htmlContent is invalid", null);
        }
    }

    /**
     * Offers the page to the registered callbacks and stops at the first whose openUrl returns
     * true, tracking it as shown. No webUrl is passed. If none accepts, or none is registered, a
     * failed event is tracked, which also sends a non-fatal crash report with the error text.
     */
    private void showChoiceScreen(AccountInfo2 accountInfo, String baseUrl, String htmlContent)
    {
        List<GnomeWebViewListener> callbacks = getCallbacks();

        // Reversing the callback list so the LAST registered interface gets called FIRST.
        Collections.reverse(callbacks);
        for (GnomeWebViewListener gnomeEngineCallbackInterface : callbacks) {
            if (gnomeEngineCallbackInterface.openUrl(accountInfo.getAccount(), baseUrl, htmlContent, null)) {
                trackGnomeEvent(FETCH_FOR_CHOICE_SCREEN, "shown", null);
                return;
            }
        }
        trackGnomeEvent(FETCH_FOR_CHOICE_SCREEN, "failed", "No interfaces found to show content");
        log.warn("showChoiceScreen - no interface handled showing the choice screen; returning false", null);
    }

    /**
     * Initializes lazily when isReady reports false and bothering is true, using any live activity
     * as the context. It returns the initialized flag, so the result stays false when no activity
     * exists or initialize aborts. Every call in this class passes true.
     */
    private boolean initializeIfNeeded(boolean bothering) {
        if (!isReady() && bothering) {
            Context context = getContext();
            if (context != null) {
                initialize(context);
            } else {
                log.warn("gnomeEngineInitialized - engine not initialized yet and unable to get non-null Context", null);
            }
        }
        return initialized;
    }

    /**
     * Any non-empty errorText is also sent to CrashReporter as a non-fatal GnomeException. Types 0
     * and 1 are tracked under device_choice, types 2 and 3 are handed to trackChoiceEvent, and any
     * other type leaves source null so nothing is tracked.
     */
    private void trackGnomeEvent(int fetchType, String status, @Nullable String errorText) {
        if (!TextUtils.isEmpty(errorText)) {
            log.warn("trackGnomeEvent - reporting non-fatal GnomeException with errorMessage = " + errorText, null);
            CrashReporter.reportException(new GnomeException(errorText));
        }

        String source = null;
        switch(fetchType) {
            case FETCH_FOR_CHOICE_SCREEN:
            case FETCH_FOR_MANAGE_DEVICES:
            {
                source = "device_choice";
                break;
            }
            case FETCH_FOR_NOTE_SIZE_LIMIT:
            case FETCH_FOR_QUOTA_LIMIT:
            {
                trackChoiceEvent(fetchType, status);
                return;
            }
        }

        if (source != null) {
            Tracker.trackEvent(source, "choice_show", status);
        }
    }

    /**
     * Maps types 2, 3 and 4 to their source names. Types 0 and 1 have no case here, so calling
     * this with them tracks nothing.
     */
    private void trackChoiceEvent(int fetchType, String status) {
        String source = null;
        switch(fetchType) {
            case FETCH_FOR_NOTE_SIZE_LIMIT:
            {
                source = "notesize_choice";
                break;
            }
            case FETCH_FOR_QUOTA_LIMIT:
            {
                source = "quota_choice";
                break;
            }
            case FETCH_FOR_BUSINESS_CARD_LIMIT:
            {
                source = "business_card_choice";
                break;
            }
        }

        if (source != null) {
            Tracker.trackEvent(source, "choice_show", status);
        }
    }
}
