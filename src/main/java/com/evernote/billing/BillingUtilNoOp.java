/*
 * Stands in for the billing utility when no store billing is available: every query override
 * answers with an inert value (false, null, an empty string or an empty map), and every action
 * override does nothing, so nothing here touches a billing provider. Only the tier confirmation
 * builders do real work, each creating a TierSuccessConfirmationActivity intent for the default
 * account at the PLUS level.
 */
package com.evernote.billing;

import com.android.vending.billing.IInAppBillingService;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.evernote.billing.prices.Price;
import com.evernote.ui.tiers.TierSuccessConfirmationActivity;
import com.evernote.util.AccountUtils;

import app.image.ServiceLevel;

import io.reactivex.Single;

import billing.BillingProviderType;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Callers that check isBillingProviderInitialized or isBillingSupported get false from this class,
 * while a direct call to getBillingProvider yields null rather than a BillingException.
 */
public class BillingUtilNoOp extends BillingUtil {
    @Override
    public void updatePremiumSkuFromOverride() {
    }

    @Override
    public String getBillingProviderSku(final String internalSku) {
        // An empty string, not null, is returned for every SKU; getInternalSku answers the same
        // way for the reverse mapping.
        return "";
    }

    @Override
    @Nullable
    public BillingProviderType getBillingProviderType(final Context context, final BillingProviderType... billingProviderTypes) {
        // Null for any set of candidate types, including none; the @Nullable annotation tells
        // callers to handle it.
        return null;
    }

    @Override
    public BillingPreference getBillingPref() {
        // A new BillingPreferenceNoOp is created on each call, so no preference object is shared
        // between calls.
        return new BillingPreferenceNoOp();
    }

    @Override
    public BillingProvider getBillingProvider() throws BillingException {
        // Returns null without throwing, even though BillingException is declared.
        return null;
    }

    @Override
    public boolean isBillingProviderInitialized() {
        return false;
    }

    @Override
    public void fallBacktoWebBilling() {
    }

    @Override
    public String getInternalSku(final String billingProviderSku) {
        return "";
    }

    @Override
    @Nullable
    public String getSkuPrice(@Nullable final String internalSku) {
        return null;
    }

    @Override
    public boolean isUserBilledViaGooglePlay(final Context context, final boolean iapGoogle) {
        return false;
    }

    @Override
    public boolean alreadyPurchasedToday(final Context context) {
        return false;
    }

    @Override
    public boolean isUserRecurringSubscription(final Context context) {
        return false;
    }

    @Override
    public boolean isTransactionInProgress(final Context context) {
        return false;
    }

    @Override
    public boolean isBillingSupported(final Context context) {
        return false;
    }

    @Override
    public void processGooglePurchaseData(final Context context, final String jsonAssetId, final String sig, final String subscriptionId, final PurchaseCompletedCallback callback) {
    }

    @Override
    public boolean isGoogle(final Context context) {
        return false;
    }

    @Override
    public void setSkuToPriceMap(final Map<String, Price> prices) {

    }

    @Override
    public boolean isSkuPricesInitialized() {
        return false;
    }

    @Override
    public boolean isWebSkuPricesInitialized() {
        return false;
    }

    @Override
    public void fetchSkuPrices(@Nullable BillingProviderType type) {
    }

    @Override
    public Single<Map<String, Price>> fetchGooglePlaySkuPrices() {
        // Single.just emits the map as soon as a subscriber attaches, and Collections.emptyMap is
        // immutable, so subscribers cannot add prices to it.
        return Single.just(Collections.emptyMap());
    }

    @Override
    public Single<Map<String, Price>> fetchWebSkuToPriceMap() {
        return Single.just(Collections.emptyMap());
    }

    @Override
    public boolean manageLostGooglePlayTransaction(final Context context,
                                                   final IInAppBillingService mService, final BillingPreference pref,
                                                   final PurchaseCompletedCallback callback) {
        return false;
    }

    @Override
    public void checkForIncompleteGooglePurchase(final Context context, final PurchaseCompletedCallback callback) {
    }

    @Override
    public void resendGooglePurchaseData(final Context c, final PurchaseCompletedCallback callback) {
    }

    @Override
    public Map<String, Price> fetchGooglePlaySkuPrices(final IInAppBillingService mService) {
        // Unlike the Single variants, the methods that return a map directly hand out a new
        // mutable HashMap on each call, so one caller's writes are not seen by the next.
        return new HashMap<>();
    }

    @Override
    public BillingHelper getBillingHelper() {
        // Returns the shared BillingHelper.NO_OP constant instead of null.
        return BillingHelper.NO_OP;
    }

    @Override
    public Map<String, String> fetchEvernoteSkuMapping() {
        return new HashMap<>();
    }

    @Override
    public Map<String, Price> getInternalSkuToWebPriceMap() {
        return new HashMap<>();
    }

    @Override
    public void clearInternalSkuToWebPriceExpiration() {

    }

    @Override
    public void updateCommerceTracker(final String eventId, final String eventLabel, final String param, final String param2) {

    }

    @Override
    public void updateCommerceTracker(final String eventId, final String eventLabel, final String param, final String param2, final String param3) {

    }

    @Override
    public boolean isPremiumSkuOverridden() {
        return false;
    }

    @Override
    public Intent getTierConfirmationIntentForInternalSku(final Context context, final String internalSku, final String isTrialUser) {
        // The confirmation screen is built for ServiceLevel.PLUS and the default account whatever
        // SKU is passed; the SKU and the trial flag are only forwarded.
        return TierSuccessConfirmationActivity.createIntent(context, AccountUtils.defaultAccount(), ServiceLevel.PLUS, internalSku, isTrialUser);
    }

    @Override
    public void printSkuMaps(final String tag) {

    }

    @Override
    public Map<String, Price> getSkuToPriceMap() {
        return new HashMap<>();
    }

    @Override
    public Intent generateTierUpgradeConfirmationIntent(Context context, String sku, final String isTrialUser) {
        // This overload passes null in place of the sku argument, while the overload below
        // forwards it.
        return TierSuccessConfirmationActivity.createIntent(context, AccountUtils.defaultAccount(), ServiceLevel.PLUS, null, isTrialUser);
    }

    @Override
    public Intent generateTierUpgradeConfirmationIntent(Context context, ServiceLevel serviceLevel, String sku, final String isTrialUser) {
        // The serviceLevel argument is not forwarded; the intent always names PLUS.
        return TierSuccessConfirmationActivity.createIntent(context, AccountUtils.defaultAccount(), ServiceLevel.PLUS, sku, isTrialUser);
    }
}
