/*
 * Chooses between the new and the old payment flow and hosts the new one. launchPaymentFlow runs
 * NativeCashierDataTask off the main thread and reads its JSON result on the main thread. When
 * isNewPaymentEnabled is true, it notifies the listener and starts this activity with the service
 * level, offer code and payment method as extras; otherwise it only calls oldPayment.
 * createFragment trims the offer code and passes these values to a PaymentFragment. onStart and
 * onPause tell GnomeEngine whether the purchase screen is visible.
 */
package com.evernote.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.evernote.client.AccountInfo2;
import com.evernote.engine.gnome.GnomeEngine;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.obnevio.R;

import io.reactivex.internal.operators.single.SingleFromCallable;
import app.image.ServiceLevel;
import app.payment2.PaymentCallback;
import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class PaymentActivity extends EvernoteFragmentActivity {

    /**
     * Filled from the launch Intent in createFragment; initToolbar reads serviceLevel to choose
     * the toolbar color and title.
     */
    private ServiceLevel serviceLevel;
    private String offerCode;
    private String paymentMethod;

    public static void launchPayment(WeakReference<Activity> activityRef,
                                     ServiceLevel serviceLevel,
                                     String paymentType,
                                     AccountInfo2 accountInfo2,
                                     PaymentCallback listener) {
        // Shortcut for launchPaymentFlow that fixes the payment method to the yearly value.
        launchPaymentFlow(activityRef, serviceLevel, paymentType, "paymentIntentExtraYearly", accountInfo2, listener);
    }

    public static void launchPaymentFlow(WeakReference<Activity> activityRef,
                                         ServiceLevel serviceLevel,
                                         String paymentType,
                                         String paymentMethod,
                                         AccountInfo2 accountInfo2,
                                         PaymentCallback listener) {
        NativeCashierDataTask task = new NativeCashierDataTask(activityRef, accountInfo2);
        // The task runs on Schedulers.io() and its result is delivered on the Android main thread.
        // Errors go to Functions.ON_ERROR_MISSING, RxJava's handler for subscriptions without an
        // error callback.
        RxJavaPlugins.onAssembly(new SingleFromCallable<>(task))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        JSONObject response = (JSONObject) o;
                        // The result is dropped if the activity was collected, destroyed or
                        // finishing by the time the task completes, so neither listener method is
                        // called.
                        if (activityRef == null || activityRef.get() == null || activityRef.get().isDestroyed() || activityRef.get().isFinishing()) {
                            return;
                        }
                        boolean supportNewPay = false;
                        // A missing key counts as false, which selects the old flow.
                        if (response.has("isNewPaymentEnabled")) {
                            supportNewPay = response.optBoolean("isNewPaymentEnabled");
                        }
                        if (supportNewPay) {
                            if (listener != null) {
                                listener.newPayment();
                            }
                            Activity activity = activityRef.get();
                            if (activity != null) {
                                Intent intent = new Intent(activity, PaymentActivity.class);
                                intent.putExtra("servicelevel", serviceLevel);
                                // paymentType travels under paymentOfferCode, and createFragment
                                // trims it before use.
                                intent.putExtra("paymentOfferCode", paymentType);
                                intent.putExtra("paymentMethod", paymentMethod);
                                activity.startActivity(intent);
                            }
                        } else {
                            if (listener != null) {
                                listener.oldPayment();
                            }
                        }
                    }
                }, Functions.ON_ERROR_MISSING);
    }

    @Override
    public EvernoteFragment createFragment() {
        Intent int_ = getIntent();
        serviceLevel = (ServiceLevel) int_.getSerializableExtra("servicelevel");
        String offer = int_.getStringExtra("paymentOfferCode");
        // Trims the offer code. For example, with "abc_2up", indexOf("2up") is 4 and substring(0,
        // 3) gives "abc", dropping the suffix and the one character before it. A code ending in
        // neither suffix becomes an empty string, while a null or empty code is kept as is.
        if (!TextUtils.isEmpty(offer)) {
            if (offer.endsWith("2up")) {
                offer = offer.substring(0, offer.indexOf("2up") - 1);
            } else if (offer.endsWith("sequential_carousel")) {
                offer = offer.substring(0, offer.indexOf("sequential_carousel") - 1);
            } else {
                offer = "";
            }
        }
        offerCode = offer;
        paymentMethod = int_.getStringExtra("paymentMethod");
        PaymentFragment fragment = new PaymentFragment();
        Bundle bd = new Bundle();
        bd.putString("paymentOfferCode", offerCode);
        bd.putSerializable("servicelevel", serviceLevel);
        bd.putString("paymentMethod", paymentMethod);
        fragment.setArguments(bd);
        return fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        initToolbar();
    }

    @Override
    protected void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.payment_toolbar);
        TextView toolbarTitle = (TextView) findViewById(R.id.payment_toolbar_title);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_back_green));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Service levels other than PLUS and PREMIUM keep the layout's default toolbar color and
        // title.
        if (serviceLevel == ServiceLevel.PLUS) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.payment_plus_title_color));
            toolbarTitle.setText(R.string.yx_plus_account_title);
        } else if (serviceLevel == ServiceLevel.PREMIUM) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.payment_premium_title_color));
            toolbarTitle.setText(R.string.yx_premium_account_title);
        }
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a cancelled result for request code 1006 triggers a query of the current order;
        // every other result is ignored.
        if (resultCode == RESULT_CANCELED && requestCode == 1006) {
            PaymentManager.getInstance(getAccount().getAccountInfo()).queryCurrentOrder();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onStart, so the purchase-screen flag is true only between onStart and
        // onPause.
        GnomeEngine.getInstance().setOnPurchaseScreen(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        GnomeEngine.getInstance().setOnPurchaseScreen(true);
    }
}
