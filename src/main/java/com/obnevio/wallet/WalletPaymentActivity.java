/*
 * Checkout screen for one product. onCreate creates an order through PaymentManager, shows its
 * charged and original prices, and lets the user pay from the wallet balance or through a
 * third-party order. It also registers as WalletManager's balance listener, so hasEnoughBalance
 * and the purchase label follow balance updates. It fetches a promotion banner and, when the
 * product code appears in the WalnutsPromotionSkus config value, starts an asynchronous
 * payment-info lookup for an upsell. On purchase it registers with PaymentManager, whose onPaid,
 * onUnpaid and onFailed callbacks finish the screen with a result, poll the order again, or show
 * an error dialog.
 */
package com.obnevio.wallet;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import app.config2.ConfigManager;
import app.payment3.PaymentArgs;
import app.payment3.PaymentFlowUtils;
import app.payment3.PaymentOnSubscribe;
import com.evernote.client.tracker.Tracker;
import com.evernote.payment.CommonPayedRxEvent;
import com.evernote.paymentNew.MultiTabPaymentActivity;
import com.evernote.paymentNew.PayTab.base.BasePaymentFragment;
import com.evernote.paymentNew.PayTab.userBusiness.aiPack.model.WalnutAiPaymentInfo;
import com.evernote.android.collect.image.IndexedConsumer;
import com.evernote.ui.CardViewClickHandler;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.WebActivity;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.util.AccountUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.R;
import com.obnevio.membership.model.MembershipType;
import com.obnevio.wallet.request.orders.OrderResult;
import com.obnevio.wallet.request.reply.model.Order;
import com.obnevio.wxapi.PayResultDispatcher;
import httprequest.ApiRequest;
import interceptor.AppEventBusHolder;
import cashier.PaymentInfoProvider;
import offer.OfferType;
import com.obnevio.rxbus.RxBus;
import wallet.OrderFormatter;

public class WalletPaymentActivity extends EvernoteFragmentActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, PaymentManager.PaymentListener, WalletManager.OnBalanceChangedListener {
    private String productName;
    private String productCode;
    private String featureType;
    private String featureData;
    private CheckBox agreementCheckBox;
    TextView agreementTips;
    private TextView balanceView;
    /**
     * Order returned by createOrder, null until that call succeeds. The purchase paths and
     * onActivityResult read its orderNumber, and the balance checks read its chargedPrice.
     */
    private Order order;
    private RadioButton balanceRadio;
    private RadioButton wechatRadio;
    private RadioButton alipayRadio;
    TextView purchaseButton;
    /**
     * True only when the balance in cents is positive and at least the order's charged price. It
     * picks the purchase label and decides in onClick between balance payment and recharge.
     */
    private boolean hasEnoughBalance;
    private TextView realPriceView;
    private TextView originalPriceView;
    private TextView originalPriceCurrencyView;
    private View walnutRecommendGroup;
    /**
     * Number of delayed order queries already run by onUnpaid; polling stops once it reaches ten.
     */
    private int retryCount;
    /**
     * Offer code taken from saved state or the launch intent. It is used for third-party orders
     * and as the start of the sku suffix.
     */
    public String offerCode = "";
    /**
     * Holds the upsell lookup subscription; onDestroy disposes it so its result isn't delivered to
     * a destroyed activity.
     */
    private io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    //region walnut upsell

    public static void openWalnutUpsell(WalletPaymentActivity walletPaymentActivity, View view) {
        // Builds two payment tabs, AI_PACK then SUPER_VIP, both carrying the sku suffix as offer
        // code, and opens them together in one multi-tab payment screen.
        PaymentArgs.PaymentArgsBuilder aiBuilder = new PaymentArgs.PaymentArgsBuilder();
        aiBuilder.withPayTabType(OfferType.AI_PACK);
        aiBuilder.withOfferCode(walletPaymentActivity.getSkuSuffix());
        PaymentArgs ai = aiBuilder.build();

        PaymentArgs.PaymentArgsBuilder superVipBuilder = new PaymentArgs.PaymentArgsBuilder();
        superVipBuilder.withPayTabType(OfferType.SUPER_VIP);
        superVipBuilder.withOfferCode(walletPaymentActivity.getSkuSuffix());
        PaymentArgs superVip = superVipBuilder.build();

        MultiTabPaymentActivity.startPayment(walletPaymentActivity, new PaymentArgs[]{ai, superVip});

        // tracker
        Tracker.trackEvent("transcriptions", "accepted_upsell_walnuts", walletPaymentActivity.getSkuSuffix(), null);
    }

    public static void updateUpsellVisibility(WalletPaymentActivity activity, PaymentInfoProvider provider) {
        // Shows the recommendation group only when the provider reports support, and logs the
        // saw_upsell event only in that case.
        if (provider.isSupport()) {
            activity.walnutRecommendGroup.setVisibility(View.VISIBLE);

            // tracker
            Tracker.trackEvent("transcriptions", "saw_upsell", activity.getSkuSuffix(), null);
        } else {
            activity.walnutRecommendGroup.setVisibility(View.GONE);
        }

    }

//endregion walnut upsell

    //region static methods

    public static Intent createIntent(Context context, String productCode, String productName, String offerCode) {
        // These keys must match the ones onCreate reads; offercode is also the key used for saved
        // state.
        Intent intent = new Intent(context, WalletPaymentActivity.class);
        intent.putExtra("production_code", productCode);
        intent.putExtra("production_name", productName);
        intent.putExtra("offercode", offerCode);
        return intent;
    }

    private String getSkuSuffix() {
        // Appends a duration tag to offerCode for the three recognised product codes and nothing
        // for any other code. For example, offerCode "abc" with the second listed code gives
        // "abc_3hr", while an unlisted code gives just "abc". The result serves as both the upsell
        // offer code and the tracker label.
        StringBuilder sb = new StringBuilder();

        sb.append(offerCode);

        String productCode = this.productCode;
        if ("ASR_FKHCE_RXQF2_HQ6BF_101140101202".equals(productCode)) {
            sb.append("_1hr");

        } else if ("ASR_LV6QH_8KXCL_8CXRK_101140101202".equals(productCode)) {
            sb.append("_3hr");

        } else if ("ASR_QC26G_XB96K_TBHXJ_101140101202".equals(productCode)) {
            sb.append("_5hr");
        }

        return sb.toString();
    }

    //endregion

    //region private methods

    private void updatePurchaseButton() {
        // Sets the label only; onClick checks the same flag again to choose between balance
        // payment and recharge.
        if (hasEnoughBalance) {
            purchaseButton.setText(R.string.pay_by_balance);
        } else {
            purchaseButton.setText(R.string.insufficient_fund);
        }
    }

    //endregion

    //region life cycle

    @Override
    protected int getLayoutId() {
        return R.layout.common_payment_layout;
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        productName = intent.getStringExtra("production_name");
        productCode = intent.getStringExtra("production_code");
        featureType = intent.getStringExtra("feature_type");
        featureData = intent.getStringExtra("feature_data");

        // When the activity is recreated, the saved offerCode takes precedence over the launch
        // extra.
        if (savedInstanceState != null) {
            offerCode = savedInstanceState.getString("offercode");
        } else {
            offerCode =  intent.getStringExtra("offercode");
        }

        TextView productName = findViewById(R.id.product_name);
        productName.setText("「" + this.productName + "」");
        balanceView = findViewById(R.id.balance);
        // Shows the balance only when both the formatted string and the balance info are already
        // loaded; otherwise onBalanceChanged fills it in later.
        if (WalletManager.getInstance().getFormattedBalance() != null && WalletManager.getInstance().getBalanceInfo() != null) {
            balanceView.setText(WalletManager.getInstance().getFormattedBalance() + " " + getString(R.string.ever_coin));
        }
        agreementCheckBox = findViewById(R.id.cb_agreement);
        agreementTips = findViewById(R.id.agreement_tips);

        purchaseButton = findViewById(R.id.purchase_btn);
        purchaseButton.setOnClickListener(this);

        agreementCheckBox.setOnCheckedChangeListener(new PaymentCheckListener(this));
        String tosText = getString(R.string.wallet_terms_of_service);
        String clause = getString(R.string.agreement_tips);

        SpannableStringBuilder span = new SpannableStringBuilder(clause);
        // Locates the terms text inside the agreement clause, and both spans cover that range. For
        // example, an 8-character terms string found at index 10 is coloured and made clickable
        // over indices 10 to 18.
        int tosStart = clause.indexOf(tosText);
        int tosEnd = tosStart + tosText.length();

        span.setSpan(new ForegroundColorSpan(Color.parseColor("#4A9BF7")), tosStart, tosStart + tosText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod lets the clickable span receive taps inside the checkbox text.
        agreementCheckBox.setMovementMethod(LinkMovementMethod.getInstance());
        span.setSpan(new TermsClickableSpan2(this), tosStart, tosEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementCheckBox.setText(span);

        originalPriceView = findViewById(R.id.original_price);
        // Strike-through marks this view, and the currency view below, as the old price.
        originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        findViewById(R.id.close).setOnClickListener(this);
        balanceRadio = findViewById(R.id.payment_cb_balance);
        wechatRadio = findViewById(R.id.payment_cb_wechat);
        alipayRadio = findViewById(R.id.payment_cb_alipay);
        balanceRadio.setOnCheckedChangeListener(this);
        wechatRadio.setOnCheckedChangeListener(this);
        alipayRadio.setOnCheckedChangeListener(this);

        realPriceView = findViewById(R.id.real_price_amount);
        originalPriceCurrencyView = findViewById(R.id.original_price_currency);
        originalPriceCurrencyView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        // 核桃推荐
        walnutRecommendGroup = findViewById(R.id.walnut_recommand_group);
        findViewById(R.id.walnut_recommend_layout).setOnClickListener(new CardViewClickHandler(this, 13));

        // The wechat option appears only when BasePaymentFragment reports it enabled; the balance
        // and alipay options are not hidden here.
        if (!BasePaymentFragment.isWeChatPayEnabled()) {
            wechatRadio.setVisibility(View.GONE);
        } else {
            wechatRadio.setVisibility(View.VISIBLE);
        }
        PayResultDispatcher.getInstance().setWalletMode();
        // Dialog id 1 is the cancellable progress dialog built in onCreateDialog. Cancelling it
        // finishes the activity, and both createOrder callbacks remove it.
        betterShowDialog(1);
        PaymentManager.getInstance().createOrder(productCode, offerCode, "", featureType, featureData, new PaymentManager.OrderResultCallback() {
            @Override
            public void onSuccess(OrderResult result) {
                betterRemoveDialog(1);
                order = result.order;
                // Balance info may not be loaded yet; onBalanceChanged updates the state once it is.
                long balanceInCents = WalletManager.getInstance().getBalanceInfo() != null ? WalletManager.getInstance().getBalanceInfo().nonITunesBalanceInCents : 0L;
                // For example, a balance of 500 cents against a charged price of 300 is enough. A
                // zero balance never is, even for a zero-priced order.
                hasEnoughBalance = ((balanceInCents > 0L) && (balanceInCents >= order.chargedPrice));
                updatePurchaseButton();
                realPriceView.setText(OrderFormatter.formatPrice(result.order.chargedPrice));
                // The struck-through original price appears only when totalPrice differs from
                // chargedPrice.
                if (result.order.chargedPrice == result.order.totalPrice) {
                    originalPriceView.setVisibility(View.GONE);
                    originalPriceCurrencyView.setVisibility(View.GONE);
                } else {
                    originalPriceView.setVisibility(View.VISIBLE);
                    originalPriceCurrencyView.setVisibility(View.VISIBLE);
                    originalPriceView.setText(OrderFormatter.formatPrice(result.order.totalPrice));
                }
            }

            @Override
            public void onFailure() {
                betterRemoveDialog(1);
            }
        });
        // Registered after createOrder has been sent; onBalanceChanged treats a missing order as
        // not enough balance.
        WalletManager.getInstance().addBalanceListener(this);

        // 核桃界面的 banner
        String productCodeValue = productCode;
        // A failure to read the token is ignored, and the header is sent empty.
        String authToken = "";
        try {
            authToken = AccountUtils.accountManager().getAccount().getInfo().getAuthToken();
        } catch (Exception e) {
            // DO NOTHING.
        }

        ApiRequest request = AppEventBusHolder.getInstance().newRequest();
        request.addHeader("auth-token", authToken);
        request.addParam("productCode", productCodeValue);
        request.addParam("clientType", "ANDRIOD");
        request.setUrl(AccountUtils.accountManager().getAccount().getInfo().getServiceUrl() + "/third/wallet/orders/v1/display_create");
        // PromotionBannerCallback gets this activity and the product code the banner was requested
        // for.
        request.execute(new PromotionBannerCallback(this, productCodeValue));

        // 核桃的 upsell
        String skus = ConfigManager.getInstance().getValue("WalnutsPromotionSkus", "");
        // A plain substring test: the upsell runs when the config string contains the product code
        // anywhere, and is skipped when either string is empty.
        boolean productCodeHasAIUpsell = !TextUtils.isEmpty(skus) && !TextUtils.isEmpty(productCode) && skus.contains(productCode);
        if (productCodeHasAIUpsell) {
            io.reactivex.disposables.CompositeDisposable disposables = this.disposables;

            String sessionId = com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().getAuthToken();

            PaymentOnSubscribe paymentOnSubscribe = new PaymentOnSubscribe(sessionId, WalletPaymentActivity.this.getAccount(), "", MembershipType.AI_VIP.name(), WalnutAiPaymentInfo.class);
            // The lookup runs on the io scheduler and delivers its result to IndexedConsumer on
            // the main thread. Keeping the subscription in disposables lets onDestroy cancel it.
            disposables.add(io.reactivex.plugins.RxJavaPlugins.onAssembly(new io.reactivex.internal.operators.observable.ObservableCreate<>(paymentOnSubscribe))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new IndexedConsumer(this, 12), io.reactivex.internal.functions.Functions.ON_ERROR_MISSING, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer()));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Persists offerCode so onCreate restores it instead of rereading the intent.
        outState.putString("offercode", offerCode);
    }


    @Override
    protected Dialog onCreateDialog(int id) {
        // Only id 1 is built here; other ids fall through to the base class.
        if (id == 1) {
            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
            return progressDialog;
        } else {
            return super.onCreateDialog(id);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is the passcode check started from onClick, and on RESULT_OK the balance
        // payment goes ahead for the current order. Other request codes, including 2 from the
        // recharge screen, are not handled here.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // verify passcode, pay with balance
            PaymentManager.getInstance().payWithBalance(order.orderNumber);
        }
    }

    @Override
    protected void onResume() {
        // Re-enables the purchase button that onClick disables for balance payments, for example
        // on returning from the passcode or recharge screen.
        super.onResume();

        // reset click states.
        purchaseButton.setEnabled(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Disposes the upsell subscription and removes both listeners, then asks WalletManager to
        // reload balances and available time.
        disposables.dispose();

        PaymentManager.getInstance().setListener(null);
        WalletManager.getInstance().removeBalanceListener(this);
        WalletManager.getInstance().loadBalances();
        WalletManager.getInstance().loadAvailableTime();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Selecting balance restores the balance or insufficient-funds label, while either
        // third-party method shows the confirm label. Unchecked events are ignored, so each switch
        // logs only the newly selected method.
        if (isChecked && buttonView == balanceRadio) {
            updatePurchaseButton();
            Tracker.trackEvent("payment", "method", "balance", null);
        } else if (isChecked && (buttonView == wechatRadio || buttonView == alipayRadio)) {
            purchaseButton.setText(R.string.confirm_purchase);
            String subAction = buttonView == wechatRadio ? "wechat" : "alipay";
            Tracker.trackEvent("payment", "method", subAction, null);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.close) {
            onBackPressed();
        } else if (id == R.id.purchase_btn) {
            // Registers with PaymentManager before any payment so that onPaid, onUnpaid and
            // onFailed reach this activity; onDestroy clears the listener again.
            PaymentManager.getInstance().setListener(this);
            if (balanceRadio.isChecked()) {
                // Disables the button for three seconds to absorb repeated taps; onResume or
                // onBalanceChanged can re-enable it sooner.
                purchaseButton.setEnabled(false);
                purchaseButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        purchaseButton.setEnabled(true);
                    }
                }, 3000L);
                if (hasEnoughBalance) {
                    // A null passcode setting counts as disabled. When the passcode is enabled,
                    // payment waits until WalletPasswordVerificationActivity returns RESULT_OK for
                    // request code 1.
                    if (WalletManager.getInstance().getTradePasscodeEnabled() != null && WalletManager.getInstance().getTradePasscodeEnabled()) {
                        WalletPasswordVerificationActivity.start(this, 1, order.orderNumber);
                    } else {
                        PaymentManager.getInstance().payWithBalance(order.orderNumber);
                    }
                } else {
                    // With too little balance, the tap opens the recharge screen instead, using
                    // request code 2.
                    WalletRechargeActivity.startForResult(this, 2);
                }
            } else {
                // pay through PaymentManager.
                if (order == null) {
                    // Without an order there is nothing to pay for yet, so the tap is ignored and
                    // no confirm event is logged.
                    return;
                }
                String orderNumber = order.orderNumber;
                if (wechatRadio.isChecked()) {
                    // PaymentOrderListener receives this activity and handles the created
                    // third-party order.
                    PaymentManager.getInstance().createThirdPartyOrder(orderNumber, offerCode, 4, new PaymentOrderListener(this));
                } else {
                    PaymentManager.getInstance().createThirdPartyOrder(orderNumber, offerCode, 1, new PaymentOrderListener(this));
                }
            }
            // Logged for balance payments, recharge redirects and third-party orders alike.
            Tracker.trackEvent("payment", "confirm", "click", null);
        }
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onPaid(Order order) {
        // Returns the product code and a PAID status to the caller and closes the screen, then
        // posts CommonPayedRxEvent(true) on RxBus for other subscribers.
        Intent intent = new Intent();
        intent.putExtra("result_production_code", productCode);
        intent.putExtra("result_payment_status", "PAID");
        setResult(Activity.RESULT_OK, intent);
        finish();
        WalletManager.getInstance().loadAvailableTime();

        ToastUtils.makeText(R.string.pay_success, Toast.LENGTH_LONG).show();

        RxBus.getDefault().post(new CommonPayedRxEvent(true));
    }

    @Override
    public void onUnpaid() {
        // Polls the order again one second later while fewer than ten queries have run. retryCount
        // rises only when a query is actually sent, so an unpaid reply after the tenth query does
        // nothing.
        if (retryCount < 10) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    PaymentManager.getInstance().queryCurrentOrder();
                    retryCount++;
                }
            }, 1000L);
        }
    }

    @Override
    public void onFailed(String reason) {

        // If PaymentFlowUtils reports that it showed a missing-app toast, no dialog follows.
        if (PaymentFlowUtils.showPayAppMissingToast(reason)) {
            return;
        }

        ENAlertDialogBuilder alertDialogBuilder = new ENAlertDialogBuilder(this);
        // Otherwise a dialog offers to open the customer service web page or to simply dismiss.
        alertDialogBuilder.setMessage(R.string.wallet_pay_failed_content)
                .setPositiveButton(R.string.wallet_pay_failed_contact_service, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        startActivity(WebActivity.createUriIntent(WalletPaymentActivity.this, Uri.parse("https://support.example/im_client/")));
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    @Override
    public void onBalanceChanged(String formattedBalance, String currentBalance) {
        balanceView.setText(formattedBalance.concat(getString(R.string.ever_coin)));
        long balanceInCents = WalletManager.getInstance().getBalanceInfo().nonITunesBalanceInCents;
        // Same rule as after order creation; without an order the balance does not count as enough.
        hasEnoughBalance = ((order != null) && (balanceInCents > 0L) && (balanceInCents >= order.chargedPrice));
        updatePurchaseButton();
        // Re-enables the purchase button even within the three-second window set by onClick.
        purchaseButton.setEnabled(true);
    }

    //endregion
}
