/*
 * Holds the static billing helpers and the abstract per-account billing contract. create returns a
 * no-op instance for a missing or inactive account and a full implementation otherwise.
 * initializeGoogleIAPBilling binds to the Google Play billing service at app start. Its connection
 * callback checks subscription support on a worker thread, records the API version and billing
 * type in shared static fields, loads an optional test SKU from a file, and asks each account to
 * look for unfinished purchases. invokeService reuses that shared binder, or binds anew, to run a
 * client against it. The remaining helpers convert SKUs between internal and web forms, read
 * purchase JSON and manage the billing fragment.
 */
package com.evernote.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.text.format.DateUtils;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.evernote.AppPrefs;
import com.evernote.Evernote;
import com.evernote.billing.prices.GooglePrice;
import com.evernote.billing.prices.Price;
import com.evernote.client.Account2;
import com.evernote.common.util.MarketUtils;
import com.evernote.constants.Constants;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.helper.IntentBuilder;
import com.evernote.util.AccountUtils;
import com.evernote.util.CollectionUtil;
import com.evernote.util.DiagnosticReport;
import com.evernote.util.StringUtils;
import com.obnevio.R;
import com.obnevio.main.activity.MainActivity;

import app.image.ServiceLevel;

import io.reactivex.Single;

import com.android.vending.billing.IInAppBillingService;

import billing.BillingProviderType;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

import logging2.Logger2;

/**
 * Static state below is shared by every instance and every account; the subclasses returned by
 * create supply the per-account behaviour declared abstract here.
 */
@SuppressWarnings("unused")
public abstract class BillingUtil {
    /**
     * The billing type starts as not available and becomes recurring subscription only after the
     * init connection confirms v3 subscription support.
     */
    public enum IAP_Billing {BILLING_NOT_AVAILABLE, BILLING_RECURRING_SUBSCRIPTION}

    /**
     * Binder to the Play billing service, shared by invokeService and the init connection; null
     * means not bound or disconnected, which makes invokeService bind again.
     */
    protected static   IInAppBillingService sService;
    /**
     * Zero until the init connection sets it to 3; it is passed as the API version to
     * getSkuDetails.
     */
    protected static volatile int                     sGooglePlayApiVersion;
    /**
     * Connection last reported as connected; unbindFromGoogleBillingService unbinds it and resets
     * it to null.
     */
    protected static ServiceConnection       sServiceConn;
    /**
     * Trimmed contents of the testsku file under the account root path, or null when the file is
     * missing or blank.
     */
    protected static volatile String                  sTestSku;
    protected static volatile IAP_Billing             sIapBillingType = IAP_Billing.BILLING_NOT_AVAILABLE;
    public static final String BILLING_FRAGMENT_TAG = "BILLING_FRAGMENT_TAG";
    public static final String BILLING_PROVIDER_INITIALIZED = "BILLING_PROVIDER_INITIALIZED";
    public static final String PRODUCT_ID = "productId";

    // Google relevant
    public static final long SKU_MAPPING_EXPIRATION=TimeUnit.DAYS.toMillis(1);
    /**
     * Both expirations equal one day, 86,400,000 milliseconds.
     */
    public static final long WEB_SKU_PRICE_EXPIRATION=TimeUnit.DAYS.toMillis(1);
    /**
     * Action and package used by newIABServiceIntent; setting the package makes the bind intent
     * explicit.
     */
    public static final String IAP3_BIND_STR="com.android.vending.billing.InAppBillingService.BIND";
    public static final String IAP3_SERVICE_PACKAGE_NAME="com.android.vending";
    public static final int GOOGLE_IAB_V3_RESPONSE_CODE=1002;
    /**
     * Looked up with the response code as index, so getIAB3ErrorCode(4) yields
     * BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE; index 2 holds a placeholder so the later names
     * keep their positions.
     */
    public static final String[] sIAB3ErrorCodes={
            "BILLING_RESPONSE_RESULT_OK",
            "BILLING_RESPONSE_RESULT_USER_CANCELED",
            "PLACE_HOLDER", "BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE",
            "BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE",
            "BILLING_RESPONSE_RESULT_DEVELOPER_ERROR",
            "BILLING_RESPONSE_RESULT_ERROR",
            "BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED",
            "BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED",};

    public static final String EXTRA_ONE_MONTH="EXTRA_ONE_MONTH ";
    public static final String EXTRA_ONE_YEAR="EXTRA_ONE_YEAR";
    public static final int BILLING_RESPONSE_RESULT_OK=0;
            
    public static final int MONTHLY = 0;
    public static final int YEARLY = 1;



 
    public static final long   ONE_DAY                            = DateUtils.DAY_IN_MILLIS;
            
    // a null pattern
    private static final BillingUtil NO_OP = new BillingUtilNoOp();
    protected final static Logger2 LOGGER  = Logger2.forClass(BillingUtil.class);
    public final static String   BILLING_TAG="ENAndroidBilling:";
    public static final String SKU_OVERRIDE_UNSET = "0";

    /**
     * Create a billing util for the account.
     *
     * @param account account
     *
     * @return billing util
     */
    public static BillingUtil create(final Account2 account) {
        // A missing or inactive account gets the shared no-op instance; every other call builds a
        // new implementation, so instances are not cached here.
        if (account == null || !account.isActive()) {
            return NO_OP;
        } else {
            return new BillingUtilImpl(account);
        }
    }

    public static synchronized void initializeGoogleIAPBilling(Context context) {
        try {
            // Binding goes ahead when the app holds the Play billing permission or when the
            // fake-billing test preference is on; otherwise the type is forced to not available.
            if(context.checkCallingOrSelfPermission("com.android.vending.BILLING") == PackageManager.PERMISSION_GRANTED ||
               AppPrefs.TestPrefs.useFakeGoogleBilling.getValue()==true){
                LOGGER.debug("checking if billing supported",null);
                // The bind only starts the connection; the support check and the state updates
                // happen later in the callback built by buildGoogleIAPConnectionForAppInit.
                AccountUtils.serviceBinder().bindService(context, newIABServiceIntent(), buildGoogleIAPConnectionForAppInit(), Context.BIND_AUTO_CREATE);
            }else{
                sIapBillingType = IAP_Billing.BILLING_NOT_AVAILABLE;
                LOGGER.error("initializeGoogleIAPBilling: billing permission not available", (Throwable)null);
            }
        }catch(Throwable t){
            // Any failure while checking the permission or binding leaves billing marked not
            // available instead of propagating.
            sIapBillingType = IAP_Billing.BILLING_NOT_AVAILABLE;
            LOGGER.error("initializeGoogleIAPBilling",t);
        }
    }

    /**
     * Builds the dialog but does not show it; the caller decides when to display it, and
     * setCancelable lets the back key dismiss it.
     */
    public static AlertDialog createBillingInProgressDialog(Context context) {
        AlertDialog.Builder billingDialogBuilder = new AlertDialog.Builder(context);
        billingDialogBuilder.setIcon(android.R.drawable.stat_sys_warning);
        billingDialogBuilder.setTitle(R.string.billing_incomplete_title)
                .setMessage(R.string.billing_incomplete_msg)
                .setCancelable(true);
        AlertDialog dialog = billingDialogBuilder.create();
        return dialog;
    }

    public static BillingFragmentInterface getBillingFragment(FragmentActivity activity, Account2 account, String intentExtraData) {
        
        if(account== null){
            LOGGER.error("not logged in",null);
            return null;
        }
        
        BillingFragmentInterface billingFrag=null;
        Fragment frag=activity.getSupportFragmentManager().findFragmentByTag(BillingUtil.BILLING_FRAGMENT_TAG);

        // A new fragment is built and added only when none is registered under the tag; the
        // provider type comes from the account's own billing util.
        if(frag==null) {

            billingFrag = BillingFragment.newInstance(
                    account.getBillingUtil().getBillingProviderType(activity), account, intentExtraData);

            // Only a real Fragment can be added to the manager; other implementations of the
            // interface are returned without being attached.
            if(billingFrag instanceof Fragment){
                activity.getSupportFragmentManager().beginTransaction()
                        .add((BillingFragment) billingFrag, BillingUtil.BILLING_FRAGMENT_TAG)
                        .commitAllowingStateLoss();
                // Runs the commit at once so the fragment is attached before it is returned.
                activity.getSupportFragmentManager().executePendingTransactions();
            }
        }
        return billingFrag;
    }

    /**
     * Variant for activities that may be restored: the saved-state bundle decides whether to
     * create a fragment or to look up the one the fragment manager restored.
     */
    public static BillingFragmentInterface getBillingFragment(BetterFragmentActivity activity, @Nullable Bundle bundle, Account2 account, String internalSku) {

        if(account== null){
            LOGGER.error("not logged in",null);
            return null;
        }

        BillingFragmentInterface billingFrag;
        // A null bundle means a fresh start, so the fragment is created, added under the tag and
        // committed at once.
        if (bundle == null) {
            billingFrag = BillingFragment.newInstance(
                    account.getBillingUtil().getBillingProviderType(activity), account, internalSku);

            if (billingFrag instanceof BillingFragment) {
                activity.getSupportFragmentManager().beginTransaction()
                        .add((BillingFragment) billingFrag, BillingUtil.BILLING_FRAGMENT_TAG)
                        .commitAllowingStateLoss();
                activity.getSupportFragmentManager().executePendingTransactions();
            }
        } else {
            // On restore the manager may already hold the fragment; when it doesn't, a new one is
            // built but not added to the activity.
            final Fragment frag = activity.getSupportFragmentManager().findFragmentByTag(BillingUtil.BILLING_FRAGMENT_TAG);
            if (frag instanceof BillingFragment) {
                billingFrag = (BillingFragment) frag;
            } else {
                billingFrag = BillingFragment.newInstance(
                        account.getBillingUtil().getBillingProviderType(activity), account, internalSku);
            }
        }
        return billingFrag;
    }
    
    /**
     * Negative or too-large codes go past the array bounds and yield an empty string; for example
     * 3 gives BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE and 42 gives "".
     */
    public static String getIAB3ErrorCode(int response){
        String errorCode="";
        try{
            errorCode=BillingUtil.sIAB3ErrorCodes[response];
        }catch(Exception e){
            //out of array bounds
        }
        return errorCode;
    }

    /**
     * Maps the four plus and premium monthly and yearly internal SKUs to analytics event names;
     * any other value, null included, logs a warning and returns an empty string.
     */
    public static String getAnalyticsEventForInternalSku(String internalSku){
        String  analyticsEvent="";
        if (TextUtils.equals(internalSku, "premium_1mon")) {
            analyticsEvent = " upgraded_premium_mo";
        }else if (TextUtils.equals(internalSku, "premium_1year")) {
            analyticsEvent = " upgraded_premium_yr";
        }else if (TextUtils.equals(internalSku, "plus_1mon")) {
            analyticsEvent = "upgraded_plus_mo";
        }else if (TextUtils.equals(internalSku, "plus_1year")) {
            analyticsEvent = "upgraded_plus_yr";
        }else {
            LOGGER.warn("getAnalyticsEventForInternalSku - no matches on internalSku; returning empty string", null);
        }
        return analyticsEvent;
    }
    
    public static IAP_Billing getIAPBillingType() {
        return sIapBillingType;
    }
    /**
     * Swaps hyphens for underscores through StringUtils.replace, so premium-1year becomes
     * premium_1year; null is returned unchanged.
     */
    public static String getInternalSkuFromWebBillingItemCode(String webBillingCode) {
        if(webBillingCode==null)
            return webBillingCode;

        return StringUtils.replace(webBillingCode, "-", "_");
    }

    public static int getPlayStoreApiVersion() {
        return sGooglePlayApiVersion;
    }
    
    /**
     * Builds a JSON object that maps each of the four internal SKUs to a test store SKU ending in
     * the flavor. With flavor "X", plus_1mon maps to a value ending in X. The flavor is inserted
     * unescaped, so it must not contain quotes.
     */
    public static String getPremiumTestSkuJson(String flavor) {
        StringBuilder testSkuJsonStringBuilder = new StringBuilder("{");
        testSkuJsonStringBuilder.append("\"plus_1mon\":\"plus_1mon_android_1605")
                .append(flavor)
                .append("\",")
                .append("\"plus_1year\":\"plus_1year_android_1605")
                .append(flavor)
                .append("\",")
                .append("\"premium_1mon\":\"premium_1mon_android_1605")
                .append(flavor)
                .append("\",")
                .append("\"premium_1year\":\"premium_1year_android_1605")
                .append(flavor)
                .append("\"");
        return testSkuJsonStringBuilder.append("}").toString();
    }

    /**
     * Extracts the productId value from purchase JSON with the plain string scan in
     * getValueForKey; returns null when the key is absent.
     */
    public static String getProviderSkuFromSignedData(String jsonData){
        String sku = getValueForKey(jsonData, PRODUCT_ID);
        LOGGER.debug("Got sku from signedData sku : " + sku, null);
        return sku;
    }
    
    /**
     * Queries Play for the details of the given SKUs of one item type and returns them keyed by
     * store SKU. A non-OK response is logged and yields an empty map, not null. The declared
     * RemoteException and JSONException propagate to the caller.
     */
    static Map<String, Price> getProviderSkuToPriceMap(Context context, IInAppBillingService billingService, String type, Collection<String> skus) throws RemoteException,
            JSONException {
        Bundle querySkus = new Bundle();
        // The collection is copied into an ArrayList because the bundle stores string lists only
        // as ArrayList.
        querySkus.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(skus));
        // The API version is whatever the init connection stored, or 0 if it has not run yet.
        Bundle skuDetails = billingService.getSkuDetails(getPlayStoreApiVersion(), context.getPackageName(),
                                                           type, querySkus);
        final int response = skuDetails.getInt("RESPONSE_CODE");
        final Map<String, Price> skuToPriceMap = new HashMap<>();

        // Compares against the ordinal of RESULT_OK, so the enum's declaration order must match
        // the numeric response codes.
        if (response == Consts.ResponseCode.RESULT_OK.ordinal()) {
            ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
            for (String thisResponse : responseList) {
                GooglePrice price = new GooglePrice(thisResponse);
                // A store SKU that appears twice in the list overwrites its earlier entry.
                skuToPriceMap.put(price.getProductSku(), price);
            }
            internalLogPricingInfo(skuToPriceMap, "BillingUtil/getProviderSkuToPriceMap");
        } else {
            LOGGER.error("getProviderSkuToPriceMap - responseCode = " + response + " " +
                              getIAB3ErrorCode(response), null);
        }

        return skuToPriceMap;
    }
    /**
     * Per-account operations; callers reach them through the instance that create returns.
     */
    public abstract void checkForIncompleteGooglePurchase(Context context, PurchaseCompletedCallback purchaseCompletedCallback);
    public abstract void clearInternalSkuToWebPriceExpiration();
    /**
     * Appends the flavor to a fixed business test SKU prefix; with flavor "X" the result is that
     * prefix followed by X, a bare string with no JSON structure.
     */
    public static String getTSPTestSkuJson(String flavor) {
        StringBuilder testSkuJsonStringBuilder = new StringBuilder("biz_tsp_one_3mon_2015_android");
        return testSkuJsonStringBuilder.append(flavor).toString();
    }
    /**
     * Returns the value that the init connection loaded from the testsku file, or null until then.
     */
    public static String getTestSkuFromFile() {
        return sTestSku;
    }
    /**
     * When the test preference is on, returns Play's reserved test product that always purchases
     * successfully; otherwise returns null.
     */
    public static String getTestSkuFromPrefs() {
        if(AppPrefs.TestPrefs.useTestSkuForGooglePlay.getValue()==true){
            return "android.test.purchased";
        }else{
            return null;
        }
    }
    public abstract boolean alreadyPurchasedToday(Context context);
    public abstract void fallBacktoWebBilling();
    public abstract Map<String, String> fetchEvernoteSkuMapping();
    public abstract Single<Map<String, Price>> fetchGooglePlaySkuPrices();
    public abstract Map<String, Price> fetchGooglePlaySkuPrices(IInAppBillingService billingService);

    public abstract void fetchSkuPrices(@Nullable BillingProviderType billingProviderType);

    public abstract Single<Map<String, Price>> fetchWebSkuToPriceMap();
    public abstract Intent generateTierUpgradeConfirmationIntent(Context context, ServiceLevel serviceLevel, String targetSku, String referer);
    public abstract Intent generateTierUpgradeConfirmationIntent(Context context, String internalSku, String referer);
    /**
     * Scans raw text instead of parsing JSON: it takes the first occurrence of the key and reads
     * from three characters past the key's end up to the next quote. For {"productId":"abc"} the
     * key starts at 2, the value starts at 14 and the next quote is at 17, giving abc. Null input
     * or a missing key gives null.
     */
    public static String getValueForKey(String jsonData, String key) {
        String value=null;
        if(jsonData!=null){
            int keyIndex=jsonData.indexOf(key);
            if(keyIndex>=0){
                int valueStartIndex=keyIndex+key.length();
                //key followed by a quote, a colon, and then a quote. 
                valueStartIndex+=3;
                int endQuoteIndex=jsonData.indexOf("\"",valueStartIndex); // find next "
                // When no closing quote follows, the result stays null.
                if(endQuoteIndex>0){
                    value=jsonData.substring(valueStartIndex,endQuoteIndex);
                }
            }
        }
        return value;
    }
    /**
     * Yearly takes priority: the monthly extra is read only when the yearly flag is false. Null
     * extras or neither flag gives null; otherwise the internal premium SKU is converted, so
     * premium_1year becomes premium-1year.
     */
    private static String getWebBillingItemCode(Bundle extras) {
        boolean showYearly=false;
        boolean showMonthly=false;
        if(extras!=null) {
            showYearly=extras.getBoolean(BillingUtil.EXTRA_ONE_YEAR);
            if(showYearly==false)
                showMonthly = extras.getBoolean(BillingUtil.EXTRA_ONE_MONTH);
        }

        String webItemCode=null;
        if(showYearly==true)
            webItemCode=getWebBillingItemCode("premium_1year");
        else if(showMonthly==true)
            webItemCode=getWebBillingItemCode("premium_1mon");

        return webItemCode;
    }
    public abstract BillingHelper getBillingHelper();
    public abstract BillingPreference getBillingPref();
    public abstract BillingProvider getBillingProvider() throws BillingException;
    public abstract String getBillingProviderSku(String internalSku);

    @Nullable
    public abstract BillingProviderType getBillingProviderType(Context context,
                                                               BillingProviderType... overrideExclusions
    );
    public abstract String getInternalSku(String billingProviderSku);
    public abstract Map<String, Price> getInternalSkuToWebPriceMap();

    @Nullable
    public abstract String getSkuPrice(@Nullable String internalSku);
    public abstract Map<String, Price> getSkuToPriceMap();
    public abstract Intent getTierConfirmationIntentForInternalSku(Context context, String internalSku, String referer);
    public abstract boolean isBillingProviderInitialized();
    public abstract boolean isBillingSupported(Context context);
    public abstract boolean isGoogle(Context context);
    public abstract boolean isPremiumSkuOverridden();
    public abstract boolean isSkuPricesInitialized();
    public abstract boolean isTransactionInProgress(Context context);
    public abstract boolean isUserBilledViaGooglePlay(Context context, boolean fromIapScreen);
    public abstract boolean isUserRecurringSubscription(Context context);
    public abstract boolean isWebSkuPricesInitialized();
    public abstract boolean manageLostGooglePlayTransaction(Context context,
                                                            IInAppBillingService billingService,
                                                            BillingPreference billingPref, 
                                                            PurchaseCompletedCallback purchaseCompletedCallback);
    public abstract void printSkuMaps(String sourceDescription);
    public abstract void processGooglePurchaseData(Context context, 
                                                   String purchaseData, 
                                                   String purchaseSignature, 
                                                   String serviceLevelStr,
                                                   PurchaseCompletedCallback purchaseCompletedCallback);

    public abstract void resendGooglePurchaseData(Context context, PurchaseCompletedCallback purchaseCompletedCallback);

    public abstract void setSkuToPriceMap(Map<String, Price> priceMap);
    public abstract void updateCommerceTracker(String itemIdentifier, String controllerName, String controllerId, String controllerAction);
    public abstract void updateCommerceTracker(String analyticsCategory,
                                               String analyticsAction, 
                                               String analyticsLabel, 
                                               String itemIdentifier, 
                                               String tsConsultantId);
    public abstract void updatePremiumSkuFromOverride();
    
    /**
     * Explicit intent for the Play billing service, used by both the init bind and invokeService.
     */
    public static Intent newIABServiceIntent() {
        Intent served = new Intent(IAP3_BIND_STR);
        served.setPackage(IAP3_SERVICE_PACKAGE_NAME);
        return served;
    }

    /**
     * Clears the web price expiration on each account's billing util.
     */
    public static void onBootstrap() {
        DiagnosticReport.logIfVerbose(LOGGER, "onBootstrap set web price expired");
        for (Account2 account : AccountUtils.accountManager().getAccounts()) {
            account.getBillingUtil().clearInternalSkuToWebPriceExpiration();
        }
    }

    /**
     * Returns to the main activity; CLEAR_TOP finishes the activities above an existing main
     * activity in the task instead of stacking a new one on top.
     */
    public static void startActivityOnBusinessSetupSuccess(Activity fromActivity) {
        IntentBuilder intentBuilder = new IntentBuilder(MainActivity.class);
        intentBuilder.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intentBuilder.start(fromActivity);
    }

    /**
     * Unbinds the connection saved by a connect callback and clears it, so a second call only logs
     * a warning; failures from unbindService are logged, not thrown.
     */
    static void unbindFromGoogleBillingService(Context context) {
        try {
            if (sServiceConn == null) {
                LOGGER.warn("Tried to unbind but service connection is null", null);
            } else {
                context.unbindService(sServiceConn);
                sServiceConn = null;
            }
        } catch (Exception e) {
            LOGGER.error("Billing:", (Throwable) e);
        }
    }

    /**
     * True when either listed app-store package is installed; the registration code comparison
     * only feeds the log line.
     */
    public static boolean isAmazon() {
        int svgCrashCount = Evernote.svgCrashCount;
        List<String> packageNames = new ArrayList<>(Arrays.asList("com.amazon.venezia", "com.amazon.mShop.android"));
        boolean amazonAppStore = false;
        for (String appStorePackage : packageNames) {
            amazonAppStore |= MarketUtils.isPackageInstalled(Evernote.getAppContext(), appStorePackage);
        }

        String regCode = Constants.registrationCode;
        boolean regCodeMatches = "amazon".equals(regCode);
        LOGGER.info("isAmazon - amazonAppStoreInstalled = " + amazonAppStore + "; regCodeMatches = "
                                + regCodeMatches + "; regCode = " + regCode, null);
        return amazonAppStore;
    }

    /**
     * Matches the four reserved static test product IDs of Play billing.
     */
    public static boolean isGooglePlayTestingSku(String sku) {
        return "android.test.purchased".equals(sku)
                || "android.test.canceled".equals(sku)
                || "android.test.refunded".equals(sku)
                || "android.test.item_unavailable".equals(sku);
    }

    /**
     * Null is never a plus SKU; other values are checked against InternalSKUs.PLUS_SKUS.
     */
    public static boolean isPlusSku(String internalSku) {
        return internalSku != null && CollectionUtil.containsObject(internalSku, InternalSKUs.PLUS_SKUS);
    }

    public static boolean isPremiumSku(String internalSku) {
        return internalSku != null && CollectionUtil.containsObject(internalSku, InternalSKUs.PREMIUM_SKUS);
    }
    /**
     * Logs each price's SKU, currency and price string, but only on internal builds; a null or
     * empty map logs a warning and stops.
     */
    public static void internalLogPricingInfo(Map<String, Price> priceMap, String label) {
        if (AccountUtils.features().isInternalBuild()) {
            LOGGER.warn("internalLogPricingInfo - called from " + label, null);
            if (priceMap == null) {
                LOGGER.warn("internalLogPricingInfo - skuToPriceMap is null; aborting", null);
            } else if (priceMap.isEmpty()) {
                LOGGER.warn("internalLogPricingInfo - skuToPriceMap is null; aborting", null);
            } else {
                for (Price thisPrice : priceMap.values()) {
                    LOGGER.debug(new StringBuilder("internalLogPricingInfo - sku = ").append(thisPrice.getProductSku()).append("; currencyCode = ")
                            .append(thisPrice.getCurrencyCode())
                            .append("; price = ")
                            .append(thisPrice.getPriceString())
                            .toString(), null);
                }
            }
        } else {
            LOGGER.debug("Non-internal build so skipping logging", null);
        }
    }
    
    /**
     * Runs client against the shared billing binder. When no binder is held it binds first and
     * invokes from onServiceConnected; otherwise it invokes at once. With requireBackgroundThread
     * the call moves to a new thread only if it would run on the main thread. Returns true once
     * the work is started or scheduled, and throws when bindService refuses.
     */
    public static boolean invokeService(final Context context, final boolean requireBackgroundThread, final boolean unbindWhenDone, final BillingServiceClient client) throws Exception {
        final Intent intent = newIABServiceIntent();

        if (sService == null) {
            // bindService returns false when the service can't be bound; that result is turned
            // into an exception below.
            boolean onRequestPermissionsResult = AccountUtils.serviceBinder().bindService(context, intent, new ServiceConnection() {
                public void onServiceDisconnected(final ComponentName name) {
                    // A disconnect clears the shared binder so the next call binds again.
                    sService = null;
                }

                public void onServiceConnected(final ComponentName name, final IBinder binder) {
                    // Saves this connection so it can be released by the unbind below or by
                    // unbindFromGoogleBillingService.
                    sServiceConn = this;

                    // Evaluated inside the callback, so the main-thread check applies to the
                    // thread delivering the connection, not to the original caller.
                    boolean useThread = requireBackgroundThread && DisplayUtils.isMainThread();

                    try {
                        sService = IInAppBillingService.Stub.asInterface(binder);

                        if (useThread) {
                            // start the thread now that the service has been set
                            new Thread(new Runnable() {
                                public void run() {
                                    client.invoke(sService);
                                }
                            }).start();
                        } else {
                            client.invoke(sService);
                        }
                    } finally {
                        // Unbinds only on the direct path; on the threaded path the client may
                        // still be using the service, so the binding is kept.
                        if (unbindWhenDone && !useThread) {
                            try {
                                context.unbindService(sServiceConn);
                            }
                            catch (Exception ignore) {
                            }
                        }
                    }
                }
            }, Context.BIND_AUTO_CREATE);

            if (!onRequestPermissionsResult) {
                throw new Exception("GOOGLE_BILLING_SERVICE_CANNOT_BIND");
            }
        }
        // If we are already bound do the work
        else {
            // Already bound: the same threading rule applies, but unbindWhenDone is not used here.
            if (requireBackgroundThread && DisplayUtils.isMainThread()) {
                // start the thread now that the service has been set
                new Thread(new Runnable() {
                    public void run() {
                        client.invoke(sService);
                    }
                }).start();
            } else {
                client.invoke(sService);
            }
        }

        return true;
    }
    /**
     * Connection used at app start; its callback does the work on a new thread, keeping the binder
     * calls and the file read off the main thread, where connection callbacks arrive.
     */
    public static ServiceConnection buildGoogleIAPConnectionForAppInit() {
        return new ServiceConnection() {
            // Asks the service whether the given API version supports an item type for this
            // package; a non-OK answer or any exception counts as unsupported.
            boolean isIABillingSupported(int billingV,final String itemType,final String packageName){
                try {
                    if  (sService.isBillingSupported(billingV, packageName, itemType) == Consts.ResponseCode.RESULT_OK.ordinal()) {
                        LOGGER.debug("Billing: bound to IAP-" + billingV + " supports " + itemType, null);
                        return true;
                    } else {
                        LOGGER.error("Billing: IAP-" + billingV +" does not support " + itemType, (Throwable) null);
                    }
                }catch(Exception e){
                    LOGGER.error("isIABillingSupported", e);                   
                }            
                return false;
            }
            
            public void onServiceDisconnected(final ComponentName name) {
                sService = null;
                LOGGER.debug("Billing: unbound from IAP-3",null);
            }
            
            public void onServiceConnected(final ComponentName name, final IBinder service) {
                sServiceConn = this;

                new Thread(){
                    public void run(){
                        final Context context = Evernote.getAppContext();

                        try {
                            sService = IInAppBillingService.Stub.asInterface(service);
                            LOGGER.debug("Billing: bound to IAP-3", null);
                            String packageName = context.getPackageName();
                            // Without v3 subscription support, billing is marked not available and
                            // the binding is dropped before any version is recorded.
                            if (!isIABillingSupported(3, "subs", packageName)) {
                                sIapBillingType = IAP_Billing.BILLING_NOT_AVAILABLE;
                                unbindFromGoogleBillingService(context);
                                sService = null;
                                return;
                            }

                            // Version and type are published only after the support check passes.
                            sGooglePlayApiVersion = 3;
                            sIapBillingType = IAP_Billing.BILLING_RECURRING_SUBSCRIPTION;
                            FileInputStream fs = null;
                            try {
                                // Optional override: a testsku file in the account root path
                                // supplies a test SKU; any read failure is ignored and leaves
                                // sTestSku as it was.
                                String fileName = (AccountUtils.file().getRootPath()+"/testsku");
                                File testSkuFile = new File(fileName);
                                if (testSkuFile.exists()) {
                                    fs = new FileInputStream(fileName);
                                    // available() serves as the file size and a single read fills
                                    // the buffer; blank content resets the SKU to null.
                                    int sz = fs.available();
                                    if (sz > 0) {
                                        byte[] buf = new byte[sz];
                                        int rd = fs.read(buf);
                                        if (rd > 0) {
                                            sTestSku = new String(buf, 0, rd).trim();
                                            if (sTestSku.length() == 0) {
                                                sTestSku = null;
                                            } else
                                                LOGGER.info("Billing: testsku = " + sTestSku, null);
                                        }
                                    }
                                }
                            } catch (Exception ignore) {
                            } finally {
                                if (fs != null) {
                                    try {
                                        fs.close();
                                    } catch (Exception ignore) {
                                    }
                                }
                            }

                            // With billing confirmed, each account checks for a Play purchase left
                            // incomplete.
                            for (Account2 accountInfo : AccountUtils.accountManager().getAccounts()) {
                                accountInfo.getBillingUtil().checkForIncompleteGooglePurchase(context, PurchaseCompletedCallback.DEFAULT);
                            }
                        } catch(Throwable t) {
                            // Any failure after binding rolls back to not available and releases
                            // the connection.
                            sIapBillingType = IAP_Billing.BILLING_NOT_AVAILABLE;
                            unbindFromGoogleBillingService(context);
                            sService = null;
                            LOGGER.error("Billing:", (Throwable) t);
                        }
                    }
                }.start();
            }
        };
    }
    /**
     * Inverse of getInternalSkuFromWebBillingItemCode: underscores become hyphens, so premium_1mon
     * becomes premium-1mon; null passes through.
     */
    public static String getWebBillingItemCode(String evernoteSku) {
        if(evernoteSku ==null)
            return evernoteSku;

        return StringUtils.replace(evernoteSku, "_", "-");
    }
}
