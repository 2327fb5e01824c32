package com.evernote.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.evernote.util.ToastUtils;
import com.obnevio.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Buys through Google Play (in-app billing v3): prices come from the Play store's SKU details, a purchase opens
 * Play's buy screen, and the purchase Play returns is sent to the service, which alone upgrades the account.
 * When Play answers that billing is unavailable, nothing is bought and the user is told.
 */
public class GoogleBillingFragment extends BillingFragment {

    static final int REQUEST_CODE_BUY = 4501;
    private static final int BILLING_API_VERSION = 3;
    private static final String ITEM_TYPE_SUBS = "subs";
    private static final String GOOGLE_BILLING_RELAY = "GOOGLE_BILLING_RELAY";

    private Disposable mPricesDisposable;
    private String mPendingSku;

    @Override
    protected String getFragmentName() {
        return "GoogleBillingFragment";
    }

    @Override
    String getRxCacheKey() {
        return GOOGLE_BILLING_RELAY;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getAccount() == null) {
            return;
        }
        mPricesDisposable = getAccount().getBillingUtil().fetchGooglePlaySkuPrices()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(prices -> getPriceSubject().accept(prices),
                        error -> LOGGER.error("onStart - fetching the Google Play prices failed", error));
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mPricesDisposable != null) {
            mPricesDisposable.dispose();
            mPricesDisposable = null;
        }
    }

    @Override
    public void purchaseItem(final String internalSku, final Activity activity) {
        if (getAccount() == null || internalSku == null) {
            LOGGER.warn("purchaseItem - no account or no SKU; aborting", null);
            onPurchaseFailed(IInAppBillingService.RESULT_BILLING_UNAVAILABLE);
            return;
        }
        final String sku = getAccount().getBillingUtil().getBillingProviderSku(internalSku);
        mPendingSku = internalSku;
        try {
            BillingUtil.invokeService(activity, true, false, new BillingServiceClient() {
                @Override
                public void invoke(IInAppBillingService service) {
                    Bundle buyIntent;
                    try {
                        buyIntent = service.getBuyIntent(BILLING_API_VERSION, activity.getPackageName(), sku, ITEM_TYPE_SUBS, mOfferCode);
                    } catch (RemoteException e) {
                        LOGGER.error("purchaseItem - getBuyIntent failed", e);
                        buyIntent = null;
                    }
                    final int response = buyIntent == null ? IInAppBillingService.RESULT_BILLING_UNAVAILABLE
                            : buyIntent.getInt("RESPONSE_CODE", IInAppBillingService.RESULT_BILLING_UNAVAILABLE);
                    final PendingIntent pendingIntent = buyIntent == null ? null : buyIntent.getParcelable("BUY_INTENT");
                    mHandler.post(() -> {
                        if (response == BillingUtil.BILLING_RESPONSE_RESULT_OK && pendingIntent != null && isAttachedToActivity()) {
                            startBuyScreen(pendingIntent);
                        } else {
                            onPurchaseFailed(response);
                        }
                    });
                }
            });
        } catch (Exception e) {
            LOGGER.error("purchaseItem - cannot bind the billing service", e);
            onPurchaseFailed(IInAppBillingService.RESULT_BILLING_UNAVAILABLE);
        }
    }

    private void startBuyScreen(PendingIntent pendingIntent) {
        try {
            startIntentSenderForResult(pendingIntent.getIntentSender(), REQUEST_CODE_BUY, new Intent(), 0, 0, 0, null);
        } catch (IntentSender.SendIntentException e) {
            LOGGER.error("startBuyScreen - cannot start Play's buy screen", e);
            onPurchaseFailed(IInAppBillingService.RESULT_BILLING_UNAVAILABLE);
        }
    }

    private void onPurchaseFailed(int response) {
        LOGGER.warn("purchase not made: " + BillingUtil.getIAB3ErrorCode(response), null);
        mPendingSku = null;
        ToastUtils.show(R.string.purchase_failed_notification_title);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CODE_BUY) {
            return;
        }
        int response = data == null ? IInAppBillingService.RESULT_BILLING_UNAVAILABLE
                : data.getIntExtra("RESPONSE_CODE", IInAppBillingService.RESULT_BILLING_UNAVAILABLE);
        if (resultCode != Activity.RESULT_OK || response != BillingUtil.BILLING_RESPONSE_RESULT_OK || getAccount() == null) {
            onPurchaseFailed(response);
            return;
        }
        final String internalSku = mPendingSku;
        mPendingSku = null;
        // Only the service's answer upgrades the account: the purchase is handed to it, not trusted here.
        getAccount().getBillingUtil().processGooglePurchaseData(mActivity,
                data.getStringExtra("INAPP_PURCHASE_DATA"),
                data.getStringExtra("INAPP_DATA_SIGNATURE"),
                getAccount().getBillingUtil().getBillingProviderSku(internalSku),
                (success, error) -> mHandler.post(() -> {
                    if (!isAttachedToActivity()) {
                        return;
                    }
                    if (success) {
                        mActivity.startActivity(getAccount().getBillingUtil()
                                .generateTierUpgradeConfirmationIntent(mActivity, internalSku, mOfferCode));
                        mActivity.finish();
                    } else {
                        LOGGER.warn("purchase not completed by the service: " + error, null);
                        ToastUtils.show(R.string.purchase_failed_notification_title);
                    }
                }));
    }
}
