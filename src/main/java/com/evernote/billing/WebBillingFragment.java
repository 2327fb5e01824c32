package com.evernote.billing;

import android.app.Activity;

import com.evernote.util.ToastUtils;
import com.obnevio.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Buys through the service's web store: the prices are the web store's, and a purchase is of the item code the
 * choice page names. The web store is the service's own checkout, which this build cannot reach: a purchase is
 * refused (the account stays as it is) and the user is told.
 */
public class WebBillingFragment extends BillingFragment implements WebBilling {

    private static final String WEB_BILLING_RELAY = "WEB_BILLING_RELAY";

    private String mItemCode;
    private Disposable mPricesDisposable;

    @Override
    protected String getFragmentName() {
        return "WebBillingFragment";
    }

    @Override
    String getRxCacheKey() {
        return WEB_BILLING_RELAY;
    }

    @Override
    public void setItemCode(String itemCode) {
        mItemCode = itemCode;
    }

    public String getItemCode() {
        return mItemCode;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getAccount() == null) {
            return;
        }
        mPricesDisposable = getAccount().getBillingUtil().fetchWebSkuToPriceMap()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(prices -> getPriceSubject().accept(prices),
                        error -> LOGGER.error("onStart - fetching the web prices failed", error));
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
    public void purchaseItem(String internalSku, Activity activity) {
        LOGGER.warn("purchaseItem - the web store cannot be reached; item " + mItemCode + " (sku " + internalSku
                + ", offer " + mOfferCode + ") not bought", null);
        ToastUtils.show(R.string.purchase_failed_notification_title);
    }
}
