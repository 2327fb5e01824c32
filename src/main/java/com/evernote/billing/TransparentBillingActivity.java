/*
 * Runs a purchase of one internal SKU given in the launch intent, without a layout of its own.
 * onCreate reads the SKU and offer code and gets a billing fragment, finishing when the SKU is
 * empty or no fragment exists. Each onStart subscribes to the fragment's price events. Every price
 * map received starts purchaseItem if the SKU maps to a billing provider SKU, and otherwise
 * finishes the activity. onStop disposes that subscription, so prices that arrive while the
 * activity is stopped are ignored.
 */
package com.evernote.billing;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.billing.prices.Price;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.util.CrashReporter;

import io.reactivex.disposables.Disposable;

import java.util.Map;

import io.reactivex.functions.Consumer;

import io.reactivex.internal.functions.Functions;

import rx.android.AndroidSchedulers;

import schedulers.RxSchedulers;

/**
 * Starts the purchase of the internal SKU passed in the intent once price events arrive,
 * and finishes if that SKU has no billing provider SKU.
 */
public class TransparentBillingActivity extends BetterFragmentActivity {
    BillingFragmentInterface mBillingFragment;

    private static final String INTERNAL_SKU_TO_PURCHASE_EXTRA =
            "INTERNAL_SKU_TO_PURCHASE_EXTRA";
    private static final String OFFER_CODE_EXTRA = "OFFER_CODE_EXTRA";

    private String mRequestedInternalSku;
    private Disposable mDisposable;

    public static Intent createIntent(Context aContext, @NonNull String aInternalSkuToBuy,
                                      @Nullable String aOfferCode) {
        // A null offer code is stored as is and passed on to BillingUtil.getBillingFragment.
        return new Intent(aContext, TransparentBillingActivity.class)
                .putExtra(INTERNAL_SKU_TO_PURCHASE_EXTRA, aInternalSkuToBuy)
                .putExtra(OFFER_CODE_EXTRA, aOfferCode);
    }

    @Override
    public Dialog buildDialog(int id) {
        return mBillingFragment.buildDialog(id);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mBillingFragment != null) {
            mBillingFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);

        mRequestedInternalSku = getIntent().getStringExtra(INTERNAL_SKU_TO_PURCHASE_EXTRA);
        final String offerCode = getIntent().getStringExtra(OFFER_CODE_EXTRA);

        // A missing or empty SKU is reported to CrashReporter as an IllegalArgumentException after
        // finish() is called; the return skips the billing setup.
        if (TextUtils.isEmpty(mRequestedInternalSku)) {
            finish();
            CrashReporter.handleRuntimeException(new IllegalArgumentException("No internal SKU found, exiting."));
            return;
        }

        mBillingFragment = BillingUtil.getBillingFragment(this, bundle, getAccount(),
                offerCode);
        if (mBillingFragment == null) {
            finish();
            LOGGER.warn("No billing provider found! Finishing activity", null);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Subscribed in onStart and disposed in onStop, so returning to the activity subscribes
        // again, and a new price emission can start the purchase again.
        mDisposable = mBillingFragment.observePriceEvents()
                .subscribeOn(RxSchedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Map<String, Price>>() {
                    @Override
                    public void accept(Map<String, Price> prices) throws Exception {
                        // A null provider SKU means no billing provider SKU is mapped to the
                        // requested internal SKU, so the activity closes without purchasing.
                        if(getAccount().getBillingUtil().getBillingProviderSku(mRequestedInternalSku)!=null){
                            mBillingFragment.purchaseItem(mRequestedInternalSku, TransparentBillingActivity.this);
                        } else {
                            finish();
                        }
                    }
                }, Functions.ERROR_CONSUMER, Functions.EMPTY_ACTION, Functions.emptyConsumer());

    }

    @Override
    protected void onStop() {
        super.onStop();
        if(mDisposable!=null) {
            mDisposable.dispose();
            mDisposable = null;
        }
    }

    @Override
    public boolean isPinLockable() {
        // Reports the activity as not PIN-lockable, unlike RenewExpiringActivity.
        return false;
    }
}
