/*
 * Stands in for a real billing provider, with fixed prices and a simulated purchase. On start it
 * shows a toast, then after 1.5 seconds on mHandler it pushes the static MOCK_PRICES map into the
 * price subject inherited from BillingFragment, so anyone observing price events receives these
 * fixed SKU prices. purchaseItem shows a progress dialog and waits three seconds on a background
 * thread. It then returns to the handler to remove dialogs, warn that no real upgrade happened,
 * open the tier-upgrade confirmation screen for the SKU and finish the activity.
 */
package com.evernote.billing;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.Toast;

import com.evernote.billing.prices.MockPrice;
import com.evernote.billing.prices.Price;
import com.evernote.util.ToastUtils;
import com.obnevio.R;

import java.util.HashMap;
import java.util.Map;

public class MockBillingFragment extends BillingFragment {

    static MockBillingFragment newInstance() {
        MockBillingFragment mbf = new MockBillingFragment();
        return mbf;
    }

    /**
     * Keyed by SKU, with the plus and premium monthly and yearly SKUs only; every price observer
     * receives this same shared map.
     */
    public static final Map<String, Price> MOCK_PRICES = new HashMap<String, Price>();

    private static final String MOCK_BILLING_BEHAVIOR_RELAY = "MOCK_BILLING_BEHAVIOR_RELAY";
    private static final int DIALOG_WAITING_FOR_RESPONSE = 4575;
    private static final int DIALOG_WAITING_MOCK_PURCHASE = 4576;

    static {
        MOCK_PRICES.put("plus_1mon", new MockPrice("$1.99"));
        MOCK_PRICES.put("plus_1year", new MockPrice("$19.99"));
        MOCK_PRICES.put("premium_1mon", new MockPrice("$5.99"));
        MOCK_PRICES.put("premium_1year", new MockPrice("$59.99"));
    }

    private ProgressDialog mProgressDialog;

    @Override
    protected String getFragmentName() {
        return "MockBillingFragment";
    }

    @Override
    public int getDialogId() {
        return DIALOG_WAITING_FOR_RESPONSE;
    }

    @Override
    public Dialog buildDialog(int id) {
        switch (id) {
            case DIALOG_WAITING_MOCK_PURCHASE:
                // Only the mock-purchase id is built here; every other id falls through to the
                // superclass.
                mProgressDialog = new ProgressDialog(mActivity);
                mProgressDialog.setMessage(mActivity.getString(R.string.please_wait));
                mProgressDialog.setIndeterminate(true);
                mProgressDialog.setCancelable(true);
                return mProgressDialog;
        }
        return super.buildDialog(id);
    }

    @Override
    public void onStart() {
        super.onStart();
        ToastUtils.show("getting prices ...", Toast.LENGTH_SHORT);

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
            getPriceSubject().accept(MOCK_PRICES);
            }
        }, 1500);
    }

    @Override
    public void purchaseItem(final String sku, final Activity activity) {
        betterShowDialog(DIALOG_WAITING_MOCK_PURCHASE);
        new Thread() {
            @Override
            public void run() {
                ToastUtils.show("initiating purchase ... ", Toast.LENGTH_SHORT);
                try {
                    // The three-second sleep imitates a store round trip; the dialog shown above
                    // stays up until the handler callback removes it.
                    Thread.sleep(3000);
                } catch (Throwable th) {

                }

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The activity can be detached during the wait, and then mActivity must
                        // not be used to start or finish anything, so the callback stops here.
                        if (!isAttachedToActivity()) {
                            return;
                        }
                        betterRemoveAllDialogs();
                        ToastUtils.show("You are testing using mock billing; you have NOT actually upgraded!", Toast.LENGTH_LONG);
                        BillingUtil util = getAccount().getBillingUtil();
                        Intent intent = util.generateTierUpgradeConfirmationIntent(mActivity, sku, mOfferCode);
                        mActivity.startActivity(intent);
                        mActivity.finish();
                    }
                });
            }
        }.start();
    }

    @Override
    String getRxCacheKey() {
        return MOCK_BILLING_BEHAVIOR_RELAY;
    }
}
