package com.evernote.billing;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.android.vending.billing.IInAppBillingService;
import com.evernote.AppPrefs;
import com.evernote.Evernote;
import com.evernote.billing.prices.Price;
import com.evernote.client.Account2;
import com.evernote.client.AccountInfo2;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.tiers.TierSuccessConfirmationActivity;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import app.image.ServiceLevel;
import billing.BillingProviderType;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

/**
 * The billing of a signed-in account (BillingUtil.create). Google Play is used once the app-init connection confirmed
 * subscription support (BillingUtil.getIAPBillingType), the web store otherwise. Prices are kept by internal SKU; the
 * Play product ids are the internal SKUs (a test SKU or the premium SKU override of the test preferences replaces
 * them). A Play purchase is kept in the account's billing preferences until the service has taken it
 * (ENPurchaseServiceClient.invokeCompletePurchase), so an interrupted one is sent again at the next start; the account
 * is upgraded only by the service (the sync that follows), never here.
 */
public class BillingUtilImpl extends BillingUtil {

    private static final String ITEM_TYPE_SUBS = "subs";

    private static final String PREF_PENDING_DATA = "pending_purchase_data";
    private static final String PREF_PENDING_SIGNATURE = "pending_purchase_signature";
    private static final String PREF_PENDING_SKU = "pending_purchase_sku";
    private static final String PREF_PENDING_TIME = "pending_purchase_time";

    private final Account2 mAccount;
    private final BillingPreference mBillingPref;
    private final BillingHelper mBillingHelper;

    /** Internal SKU to the store's product id. */
    private final Map<String, String> mSkuMapping = new ConcurrentHashMap<>();

    private volatile Map<String, Price> mSkuToPriceMap = Collections.emptyMap();
    private volatile Map<String, Price> mInternalSkuToWebPriceMap = Collections.emptyMap();
    private volatile long mWebPriceExpiration;
    private volatile boolean mFallbackToWeb;
    @Nullable
    private volatile BillingProvider mBillingProvider;

    public BillingUtilImpl(Account2 account) {
        mAccount = account;
        mBillingPref = BillingPreference.forAccount(account);
        mBillingHelper = new BillingHelper() {
            @Override
            protected boolean hasPendingPurchase(Context context) {
                return isTransactionInProgress(context);
            }
        };
        for (String sku : InternalSKUs.ALL_SKUS) {
            if (sku != null) {
                mSkuMapping.put(sku, sku);
            }
        }
        updatePremiumSkuFromOverride();
    }

    private SharedPreferences prefs() {
        return mBillingPref.prefs;
    }

    private static BillingProvider providerOf(final BillingProviderType type) {
        return new BillingProvider() {
            @Override
            public BillingProviderType getType() {
                return type;
            }
        };
    }

    // ---------------------------------------------------------------- providers

    @Override
    public BillingHelper getBillingHelper() {
        return mBillingHelper;
    }

    @Override
    public BillingPreference getBillingPref() {
        return mBillingPref;
    }

    @Override
    public BillingProvider getBillingProvider() throws BillingException {
        BillingProvider provider = mBillingProvider;
        if (provider == null) {
            throw new BillingException("billing provider not initialized; call fetchSkuPrices first");
        }
        return provider;
    }

    @Override
    public boolean isBillingProviderInitialized() {
        return mBillingProvider != null;
    }

    /** Google Play while it supports subscriptions (and billing did not fall back to the web), else the web store. */
    @Nullable
    @Override
    public BillingProviderType getBillingProviderType(Context context, BillingProviderType... overrideExclusions) {
        List<BillingProviderType> excluded = overrideExclusions == null
                ? Collections.<BillingProviderType>emptyList() : Arrays.asList(overrideExclusions);
        if (!excluded.contains(BillingProviderType.GOOGLE) && isGoogle(context)) {
            return BillingProviderType.GOOGLE;
        }
        if (!excluded.contains(BillingProviderType.WEB)) {
            return BillingProviderType.WEB;
        }
        return null;
    }

    @Override
    public boolean isBillingSupported(Context context) {
        return getIAPBillingType() == IAP_Billing.BILLING_RECURRING_SUBSCRIPTION;
    }

    @Override
    public boolean isGoogle(Context context) {
        return !mFallbackToWeb && isBillingSupported(context);
    }

    @Override
    public void fallBacktoWebBilling() {
        LOGGER.info("fallBacktoWebBilling - billing goes through the web store from now on", null);
        mFallbackToWeb = true;
        mBillingProvider = providerOf(BillingProviderType.WEB);
    }

    // ---------------------------------------------------------------- SKUs

    @Override
    public Map<String, String> fetchEvernoteSkuMapping() {
        return new HashMap<>(mSkuMapping);
    }

    @Override
    public String getBillingProviderSku(String internalSku) {
        if (internalSku == null) {
            return null;
        }
        String testSku = getTestSkuFromFile();
        if (testSku == null) {
            testSku = getTestSkuFromPrefs();
        }
        if (testSku != null) {
            return testSku;
        }
        String providerSku = mSkuMapping.get(internalSku);
        return providerSku != null ? providerSku : internalSku;
    }

    @Override
    public String getInternalSku(String billingProviderSku) {
        if (billingProviderSku == null) {
            return null;
        }
        for (Map.Entry<String, String> entry : mSkuMapping.entrySet()) {
            if (billingProviderSku.equals(entry.getValue())) {
                return entry.getKey();
            }
        }
        return mSkuMapping.containsKey(billingProviderSku) ? billingProviderSku : null;
    }

    @Override
    public boolean isPremiumSkuOverridden() {
        String override = AppPrefs.TestPrefs.premiumSkuOverride.getValue();
        return !TextUtils.isEmpty(override) && !SKU_OVERRIDE_UNSET.equals(override);
    }

    /** The test preferences' premium SKU override replaces the monthly premium product id (until it is unset). */
    @Override
    public void updatePremiumSkuFromOverride() {
        if (isPremiumSkuOverridden()) {
            mSkuMapping.put(InternalSKUs.ONE_MONTH_SKU_PREMIUM, AppPrefs.TestPrefs.premiumSkuOverride.getValue());
        } else {
            mSkuMapping.put(InternalSKUs.ONE_MONTH_SKU_PREMIUM, InternalSKUs.ONE_MONTH_SKU_PREMIUM);
        }
    }

    // ---------------------------------------------------------------- prices

    @Override
    public Map<String, Price> getSkuToPriceMap() {
        return mSkuToPriceMap;
    }

    @Override
    public void setSkuToPriceMap(Map<String, Price> priceMap) {
        mSkuToPriceMap = priceMap == null ? Collections.<String, Price>emptyMap() : new HashMap<>(priceMap);
    }

    @Override
    public boolean isSkuPricesInitialized() {
        return !mSkuToPriceMap.isEmpty();
    }

    @Nullable
    @Override
    public String getSkuPrice(@Nullable String internalSku) {
        if (internalSku == null) {
            return null;
        }
        Price price = mSkuToPriceMap.get(internalSku);
        if (price == null) {
            price = mInternalSkuToWebPriceMap.get(internalSku);
        }
        return price == null ? null : price.getPriceString();
    }

    @Override
    public void fetchSkuPrices(@Nullable BillingProviderType billingProviderType) {
        BillingProviderType type = billingProviderType != null
                ? billingProviderType : getBillingProviderType(Evernote.getAppContext());
        if (type == null) {
            LOGGER.warn("fetchSkuPrices - no billing provider", null);
            return;
        }
        mBillingProvider = providerOf(type);
        Single<Map<String, Price>> prices = type == BillingProviderType.GOOGLE
                ? fetchGooglePlaySkuPrices() : fetchWebSkuToPriceMap();
        prices.subscribeOn(Schedulers.io()).subscribe(
                map -> LOGGER.debug("fetchSkuPrices - " + type + ": " + map.size() + " prices", null),
                error -> LOGGER.error("fetchSkuPrices - " + type + " failed", error));
    }

    @Override
    public Single<Map<String, Price>> fetchGooglePlaySkuPrices() {
        return Single.fromCallable(() -> fetchGooglePlaySkuPrices(sService));
    }

    /** Asks Play for the subscription prices of all SKUs; keyed by internal SKU, and kept (getSkuToPriceMap). */
    @Override
    public Map<String, Price> fetchGooglePlaySkuPrices(IInAppBillingService billingService) {
        Map<String, Price> prices = new HashMap<>();
        if (billingService == null) {
            LOGGER.warn("fetchGooglePlaySkuPrices - Google Play billing service not bound", null);
            return prices;
        }
        Set<String> providerSkus = new HashSet<>();
        for (String internalSku : mSkuMapping.keySet()) {
            providerSkus.add(getBillingProviderSku(internalSku));
        }
        try {
            Map<String, Price> byProviderSku = getProviderSkuToPriceMap(Evernote.getAppContext(), billingService,
                    ITEM_TYPE_SUBS, providerSkus);
            for (Map.Entry<String, Price> entry : byProviderSku.entrySet()) {
                String internalSku = getInternalSku(entry.getKey());
                prices.put(internalSku != null ? internalSku : entry.getKey(), entry.getValue());
            }
        } catch (RemoteException | JSONException e) {
            LOGGER.error("fetchGooglePlaySkuPrices - failed", e);
            return prices;
        }
        if (!prices.isEmpty()) {
            setSkuToPriceMap(prices);
        }
        return prices;
    }

    /**
     * The web store's prices while they are fresh (WEB_SKU_PRICE_EXPIRATION; onBootstrap expires them). This build
     * reaches no web price list, so stale prices are dropped and none come in their place.
     */
    @Override
    public Single<Map<String, Price>> fetchWebSkuToPriceMap() {
        return Single.fromCallable(() -> {
            if (!isWebSkuPricesInitialized()) {
                mInternalSkuToWebPriceMap = Collections.emptyMap();
            }
            return getInternalSkuToWebPriceMap();
        });
    }

    @Override
    public Map<String, Price> getInternalSkuToWebPriceMap() {
        return mInternalSkuToWebPriceMap;
    }

    @Override
    public boolean isWebSkuPricesInitialized() {
        return !mInternalSkuToWebPriceMap.isEmpty() && System.currentTimeMillis() < mWebPriceExpiration;
    }

    @Override
    public void clearInternalSkuToWebPriceExpiration() {
        mWebPriceExpiration = 0L;
    }

    @Override
    public void printSkuMaps(String sourceDescription) {
        LOGGER.debug("printSkuMaps(" + sourceDescription + ") - sku mapping = " + mSkuMapping
                + "; prices = " + mSkuToPriceMap + "; web prices = " + mInternalSkuToWebPriceMap, null);
    }

    // ---------------------------------------------------------------- purchases

    @Override
    public boolean alreadyPurchasedToday(Context context) {
        long last = mAccount.getAccountInfo().getLastPurchaseCompleted();
        return last > 0 && System.currentTimeMillis() - last < ONE_DAY;
    }

    /** A renewing subscription (Play, PayPal or Amazon) is running for the account. */
    @Override
    public boolean isUserRecurringSubscription(Context context) {
        AccountInfo2 info = mAccount.getAccountInfo();
        return info.isPremiumRecurring() || info.isPremiumPaypalRecurring() || info.isPremiumAmazonRecurring();
    }

    /** Play purchase data waits in the billing preferences for the service to take it. */
    @Override
    public boolean isTransactionInProgress(Context context) {
        return prefs().contains(PREF_PENDING_DATA);
    }

    /**
     * The account's subscription is billed by Google Play: the service names the commerce service (Google, or the
     * Android market); on the purchase screens (fromIapScreen) a Play purchase still waiting counts as well.
     */
    @Override
    public boolean isUserBilledViaGooglePlay(Context context, boolean fromIapScreen) {
        if (fromIapScreen && isTransactionInProgress(context)) {
            return true;
        }
        String commerceService = mAccount.getAccountInfo().getCommerceService();
        if (TextUtils.isEmpty(commerceService)) {
            return false;
        }
        String service = commerceService.toLowerCase(java.util.Locale.US);
        return service.contains("google") || service.contains("android");
    }

    /**
     * Sends the Play purchase to the service; the purchase is kept until the service took it (or tells that the
     * account is premium already), so that resendGooglePurchaseData can send it again.
     */
    @Override
    public void processGooglePurchaseData(final Context context, final String purchaseData, final String purchaseSignature,
                                          final String serviceLevelStr, final PurchaseCompletedCallback purchaseCompletedCallback) {
        if (TextUtils.isEmpty(purchaseData)) {
            purchaseCompletedCallback.onPurchaseCompleted(false, "no purchase data");
            return;
        }
        final String providerSku = serviceLevelStr != null ? serviceLevelStr : getProviderSkuFromSignedData(purchaseData);
        prefs().edit()
                .putString(PREF_PENDING_DATA, purchaseData)
                .putString(PREF_PENDING_SIGNATURE, purchaseSignature)
                .putString(PREF_PENDING_SKU, providerSku)
                .putLong(PREF_PENDING_TIME, System.currentTimeMillis())
                .apply();
        mBillingHelper.setAlarm(context);

        new Thread(new Runnable() {
            @Override
            public void run() {
                AccountInfo2 info = mAccount.getAccountInfo();
                try {
                    new ENPurchaseServiceClient().invokeCompletePurchase(context, info, purchaseData, purchaseSignature,
                            providerSku);
                    purchaseTaken(context, info);
                    purchaseCompletedCallback.onPurchaseCompleted(true, null);
                } catch (ENPurchaseServiceException e) {
                    LOGGER.error("processGooglePurchaseData - the service refused the purchase", e);
                    if (ENPurchaseServiceClient.ErrorRespCode.ALREADY_PREMIUM.equals(e.getErrorCode())) {
                        clearPendingPurchase(context);
                    }
                    ResponseHandler.handleError(context, info, e);
                    purchaseCompletedCallback.onPurchaseCompleted(false, String.valueOf(e.getErrorCode()));
                } catch (Exception e) {
                    LOGGER.error("processGooglePurchaseData - failed", e);
                    purchaseCompletedCallback.onPurchaseCompleted(false, e.getMessage());
                }
            }
        }, "ProcessGooglePurchase").start();
    }

    private void purchaseTaken(Context context, AccountInfo2 info) {
        clearPendingPurchase(context);
        info.setLastPurchaseCompleted(System.currentTimeMillis());
        SyncService.requestSync(Evernote.getAppContext(),
                new SyncService.SyncOptions(true, SyncService.SyncOptionSource.BY_APP_IMP),
                "google purchase completed," + getClass().getName());
    }

    private void clearPendingPurchase(Context context) {
        prefs().edit()
                .remove(PREF_PENDING_DATA)
                .remove(PREF_PENDING_SIGNATURE)
                .remove(PREF_PENDING_SKU)
                .remove(PREF_PENDING_TIME)
                .apply();
        mBillingHelper.setAlarm(context);
    }

    @Override
    public void resendGooglePurchaseData(Context context, PurchaseCompletedCallback purchaseCompletedCallback) {
        String data = prefs().getString(PREF_PENDING_DATA, null);
        if (data == null) {
            purchaseCompletedCallback.onPurchaseCompleted(false, "no pending purchase");
            return;
        }
        processGooglePurchaseData(context, data, prefs().getString(PREF_PENDING_SIGNATURE, null),
                prefs().getString(PREF_PENDING_SKU, null), purchaseCompletedCallback);
    }

    /** At start: a waiting purchase is sent again; else Play is asked for a subscription the service never got. */
    @Override
    public void checkForIncompleteGooglePurchase(Context context, PurchaseCompletedCallback purchaseCompletedCallback) {
        if (isTransactionInProgress(context)) {
            resendGooglePurchaseData(context, purchaseCompletedCallback);
        } else if (sService != null) {
            manageLostGooglePlayTransaction(context, sService, mBillingPref, purchaseCompletedCallback);
        }
    }

    /**
     * A subscription Play owns for the user while the account is not billed through Play was bought without the
     * service being told: its purchase data is sent. True when one was found.
     */
    @Override
    public boolean manageLostGooglePlayTransaction(Context context, IInAppBillingService billingService,
                                                   BillingPreference billingPref,
                                                   PurchaseCompletedCallback purchaseCompletedCallback) {
        if (billingService == null || isUserBilledViaGooglePlay(context, false)) {
            return false;
        }
        try {
            Bundle owned = billingService.getPurchases(getPlayStoreApiVersion(), context.getPackageName(), ITEM_TYPE_SUBS, null);
            if (owned == null || owned.getInt("RESPONSE_CODE") != BILLING_RESPONSE_RESULT_OK) {
                return false;
            }
            ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            if (data == null || data.isEmpty()) {
                return false;
            }
            String signature = signatures != null && !signatures.isEmpty() ? signatures.get(0) : null;
            LOGGER.info("manageLostGooglePlayTransaction - sending a subscription the service never got", null);
            processGooglePurchaseData(context, data.get(0), signature, getProviderSkuFromSignedData(data.get(0)),
                    purchaseCompletedCallback);
            return true;
        } catch (RemoteException e) {
            LOGGER.error("manageLostGooglePlayTransaction - failed", e);
            return false;
        }
    }

    // ---------------------------------------------------------------- confirmation and tracking

    private ServiceLevel serviceLevelOf(String internalSku) {
        if (internalSku != null) {
            if (isPremiumSku(internalSku)) {
                return ServiceLevel.PREMIUM;
            }
            if (isPlusSku(internalSku)) {
                return ServiceLevel.PLUS;
            }
            if (internalSku.startsWith("pro_")) {
                return ServiceLevel.PRO;
            }
        }
        return mAccount.getAccountInfo().getServiceLevel();
    }

    @Override
    public Intent generateTierUpgradeConfirmationIntent(Context context, ServiceLevel serviceLevel, String targetSku, String referer) {
        return TierSuccessConfirmationActivity.createIntent(context, mAccount, serviceLevel, targetSku, referer);
    }

    @Override
    public Intent generateTierUpgradeConfirmationIntent(Context context, String internalSku, String referer) {
        return generateTierUpgradeConfirmationIntent(context, serviceLevelOf(internalSku), internalSku, referer);
    }

    @Override
    public Intent getTierConfirmationIntentForInternalSku(Context context, String internalSku, String referer) {
        return generateTierUpgradeConfirmationIntent(context, internalSku, referer);
    }

    @Override
    public void updateCommerceTracker(String itemIdentifier, String controllerName, String controllerId, String controllerAction) {
        Tracker.trackEvent(controllerName, controllerAction, itemIdentifier, controllerId);
    }

    @Override
    public void updateCommerceTracker(String analyticsCategory, String analyticsAction, String analyticsLabel,
                                      String itemIdentifier, String tsConsultantId) {
        Tracker.trackEvent(analyticsCategory, analyticsAction, analyticsLabel, itemIdentifier, tsConsultantId);
    }
}
