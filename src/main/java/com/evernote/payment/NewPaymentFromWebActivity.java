/*
 * Builds the launch Intent for a web-initiated payment screen and turns its extras into arguments
 * for the fragments the parent activity shows. createIntent stores the offer code, super-VIP promo
 * code, service level and the remaining options as extras. createSuperVipFragment and
 * createPaymentFragment read a subset of those extras back from getIntent(). The lifecycle
 * overrides only forward to the parent class.
 */
package com.evernote.payment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evernote.ui.EvernoteFragment;

import logging3.Timber;
import app.image.ServiceLevel;
import offer.OfferType;
import app.payment3.PaymentArgs;
import app.payment3.PaymentFlowUtils;

public class NewPaymentFromWebActivity extends NewPaymentActivity {

    private static final String PARAM_DISPLAY_SUPER_VIP_FIRST = "display_svip_firstly";

    /**
     * Intent extra keys. The fragment builders here and NewPaymentFromWebFragment look values up
     * under these exact names, so renaming one breaks the lookup.
     */
    private static final String PARAM_PAYMENT_OFFER_CODE = "paymentOfferCode";
    private static final String PARAM_SUPER_VIP_PROMO_CODE = "super_promo_code";

    /**
     * Marks an Intent as built by createIntent; this class writes the value but does not read it.
     */
    private static final String EXTRA_FROM_WEB = "extra_from_web";

    public static Intent createIntent(Context context,
                                      String promoCode,
                                      String offerCode,
                                      String superPromoCode,
                                      ServiceLevel serviceLevel,
                                      String activityCode,
                                      boolean displaySvpFirst,
                                      boolean revokeIncentive) {

        Class<?> paymentClass;
        Throwable failure = null;
        try {
            paymentClass = NewPaymentFromWebActivity.class;
        } catch (Throwable throwable) {
            failure = throwable;
            paymentClass = NewPaymentFromWebActivity.class;
        }
        // If a failure was recorded, it is logged at priority 6 when that level is loggable; the
        // Intent is built either way.
        if (failure != null) {
            Timber writer = Timber.INSTANCE;
            if (Timber.isLoggable(6, null)) {
                Timber.log(6, null, null, "CashierHelper targetClassFromWeb throw exception:::" + failure);
            }
        }

        Intent intent = new Intent(context, paymentClass);
        intent.putExtra(PARAM_PAYMENT_OFFER_CODE, offerCode);
        intent.putExtra(PARAM_SUPER_VIP_PROMO_CODE, superPromoCode);
        intent.putExtra(PARAM_DISPLAY_SUPER_VIP_FIRST, displaySvpFirst);
        intent.putExtra("promo_code", promoCode);
        intent.putExtra("servicelevel", serviceLevel);
        // The payment method is fixed to the yearly value whatever the arguments are.
        intent.putExtra("paymentMethod", "paymentIntentExtraYearly");
        intent.putExtra("revokeIncentive", revokeIncentive);
        intent.putExtra("activityCode", activityCode);
        intent.putExtra(EXTRA_FROM_WEB, true);
        return intent;
    }


    @Override
    public EvernoteFragment createSuperVipFragment() {
        // The super-VIP fragment gets the H5 tab type with the offer code and the super-VIP promo
        // code, not the plain promo code.
        PaymentArgs.PaymentArgsBuilder builder = new PaymentArgs.PaymentArgsBuilder();
        builder.withPayTabType(OfferType.SUPER_VIP_H5);
        builder.withOfferCode(getIntent().getStringExtra(PARAM_PAYMENT_OFFER_CODE));
        builder.withPromoCode(getIntent().getStringExtra(PARAM_SUPER_VIP_PROMO_CODE));
        return PaymentFlowUtils.createPaymentFragment(builder.build());
    }

    @Override
    public EvernoteFragment createPaymentFragment() {
        NewPaymentFromWebFragment fragment = new NewPaymentFromWebFragment();
        Bundle bd = new Bundle();
        // Copies four extras into the fragment arguments under the same keys;
        // NewPaymentFromWebFragment reads paymentOfferCode, servicelevel and promo_code back from
        // these arguments.
        bd.putString(PARAM_PAYMENT_OFFER_CODE, getIntent().getStringExtra(PARAM_PAYMENT_OFFER_CODE));
        bd.putSerializable("servicelevel", getIntent().getSerializableExtra("servicelevel"));
        bd.putString("paymentMethod", getIntent().getStringExtra("paymentMethod"));
        bd.putString("promo_code", getIntent().getStringExtra("promo_code"));
        fragment.setArguments(bd);
        return fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
