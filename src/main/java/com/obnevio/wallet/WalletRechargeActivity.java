/*
 * Shows a wallet top-up screen where the user picks a deposit option, accepts the terms and pays
 * through WeChat or Alipay. onCreate builds the views, registers for balance changes and sends the
 * deposit-options request, whose reply goes to RechargeDataCallback; populateProducts lays options
 * out as a grid of cards. The purchase button creates an order for depositeData's entry at
 * selectedIndex, after registering this activity as PaymentManager's listener, so onPaid,
 * onUnpaid, onFailed and onCancel arrive here. onUnpaid re-queries the order on a one-second
 * delay, and onDestroy unregisters both listeners.
 */
package com.obnevio.wallet;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.evernote.client.tracker.Tracker;
import com.evernote.paymentNew.PayTab.base.BasePaymentFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.WebActivity;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.util.AccountUtils;
import com.evernote.util.LocaleUtils2;
import com.google.gson.Gson;
import com.obnevio.R;
import com.obnevio.wallet.request.orders.OrderWithPayInfo;
import com.obnevio.wallet.request.reply.LoadBalanceDepositeDataReply;
import com.obnevio.wallet.request.reply.model.BalanceDeposite;
import com.obnevio.wallet.request.reply.model.ClientType;
import com.obnevio.wallet.request.reply.model.Order;
import com.obnevio.wallet.request.reply.model.PayInfo;
import com.obnevio.wxapi.PayResultDispatcher;

import interceptor.AppEventBusHolder;
import app.helper.CommonUtils;
import app.payment3.PaymentFlowUtils;
import httprequest.ApiRequest;
import device.DeviceInfo;
import wallet.PayType;

import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves as click, payment-result, radio-check and balance listener, so each callback
 * below shares this activity's fields.
 */
public class WalletRechargeActivity extends EvernoteFragmentActivity implements View.OnClickListener, PaymentManager.PaymentListener, CompoundButton.OnCheckedChangeListener, WalletManager.OnBalanceChangedListener {

    private TextView balanceText;

    private GridLayout productGrid;

    private int itemMargin;

    private TextView purchaseButton;

    private RadioButton wechatRadio;
    private RadioButton alipayRadio;

    private CheckBox agreementCheckBox;

    private TextView agreementTips;

    /**
     * Prints at most two decimals and drops trailing zeros, so 5.50 shows as "5.5".
     */
    private final DecimalFormat amountFormat = new DecimalFormat("#.##");

    /**
     * Id passed to betterShowDialog while the deposit options load.
     */
    private static final int DIALOG_ID_SERVER_LOADING = 828;

    /**
     * Static, so the previous-iOS-payment notice appears at most once per process, not once per
     * screen.
     */
    private static boolean iosDialogShown;

    /**
     * Indexes depositeData.balanceDeposites and also productGrid's children, which match because
     * cards are added in deposit order; 0 unless a deposit is default-selected.
     */
    int selectedIndex;

    /**
     * Count of delayed order queries done; reset to 0 on every purchase click.
     */
    private int pollCount;

    /**
     * Read by the purchase click; while null, a click only sends the tracking event.
     */
    LoadBalanceDepositeDataReply depositeData;

    private String promoCode;
    /**
     * From the KEEP_STAY extra; when true, onPaid leaves the screen open after a payment.
     */
    private boolean keepStay;

    /**
     * Fills the grid with at most six cells in three columns; a null or empty list leaves the grid
     * untouched, and deposits past the sixth are not shown.
     */
    static void populateProducts(WalletRechargeActivity activity, final List<BalanceDeposite> deposites) {
        if (deposites != null && !deposites.isEmpty()) {
            BalanceDeposite deposite;
            int maxNum = 6;
            // Rounds the deposit count up to a full row of three, capped at six: 4 deposits give
            // ceil(4/3)*3 = 6 cells in 2 rows, 2 deposits give 3 cells in 1 row.
            int count = (int) Math.min(Math.ceil(1f * deposites.size() / 3) * 3, maxNum);
            int rowCount = count / 3;
            // Only a single-row grid is resized, to 120dp per row; the six-cell case keeps the
            // layout's own height.
            if (count != maxNum) {
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) activity.productGrid.getLayoutParams();
                params.height = CommonUtils.dpToPx(activity, 120f) * rowCount;
                activity.productGrid.setLayoutParams(params);
            }
            activity.productGrid.setRowCount(rowCount);
            for (int i = 0; i < count; i++) {
                if(i < deposites.size()) {
                    deposite = deposites.get(i);
                } else {
                    deposite = null;
                }
                GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                // Zero size with weight 1 on both specs makes every cell share the grid space
                // equally; i%3 is the column and i/3 the row.
                params.width = 0;
                params.height = 0;
                params.columnSpec = GridLayout.spec(i % 3, 1f);
                params.rowSpec = GridLayout.spec(i / 3, 1f);

                // Cells past the last deposit get an empty Space, so a short last row still keeps
                // three equal columns.
                if (deposite == null) {
                    activity.productGrid.addView(new Space(activity), params);
                    continue;
                }
                params.setMargins(activity.itemMargin, activity.itemMargin, activity.itemMargin, activity.itemMargin);

                View itemView = View.inflate(activity, R.layout.recharge_product_item, null);
                TextView valueTxt = itemView.findViewById(R.id.product_value);
                TextView priceTxt = itemView.findViewById(R.id.price);
                TextView bonusTxt = itemView.findViewById(R.id.bonus);

                // productValue and unitPrice are in hundredths. With "#.##", 1990 shows as "19.9"
                // and 2000 as "20". The unit shown on the second line comes from the cached
                // balance info, and is left out while that info has not loaded yet.
                if(TextUtils.isEmpty(deposite.everCoinDisplay)) {
                    String amountText = activity.amountFormat.format(deposite.productValue / 100f);
                    valueTxt.setText(WalletManager.getInstance().getBalanceInfo() == null ? amountText : amountText
                            .concat("\n")
                            .concat(WalletManager.getInstance().getBalanceInfo().balanceUnit));
                } else {
                    valueTxt.setText(deposite.everCoinDisplay);
                }
                priceTxt.setText(new StringBuilder("￥").append(activity.amountFormat.format(deposite.unitPrice / 100f)).toString());

                if (!TextUtils.isEmpty(deposite.promotionName)) {
                    bonusTxt.setVisibility(View.VISIBLE);
                    bonusTxt.setText(deposite.promotionName);
                } else {
                    bonusTxt.setVisibility(View.GONE);
                }
                activity.productGrid.addView(itemView, params);

                // Highlighting happens after addView because updateProductSelection looks the card
                // up by child index i.
                if (deposite.defaultSelected) {
                    activity.updateProductSelection(true, i);
                    activity.selectedIndex = i;
                }

                itemView.setOnClickListener(new PriceOptionClickListener(activity, i, deposite));
            }
        }
    }

    /**
     * Restyles the card at index as selected or not; index must point at a deposit card, not a
     * Space, since the card's child views are looked up by id.
     */
    final void updateProductSelection(boolean selected, int index) {
        View child = productGrid.getChildAt(index);
        View cardRoot = child.findViewById(R.id.card_root);
        TextView bonus = child.findViewById(R.id.bonus);
        TextView priceUnit = child.findViewById(R.id.price_unit);
        TextView priceValue = child.findViewById(R.id.price);
        TextView purchaseValue = child.findViewById(R.id.product_value);
        ImageView iconView = child.findViewById(R.id.item_selected_icon);

        cardRoot.setBackgroundResource(selected ? R.drawable.transcription_item_bg_selected : R.drawable.transcription_item_bg);

        int optionColor = selected ? Color.parseColor("#FA6104") : getResources().getColor(R.color.gray_33);
        bonus.setSelected(selected);
        priceUnit.setTextColor(optionColor);
        priceValue.setTextColor(optionColor);
        // The product value uses its own pair of colors, separate from the price and unit colors.
        purchaseValue.setTextColor(selected ? Color.parseColor("#FA6104") : Color.parseColor("#00B548"));
        iconView.setVisibility(selected ? View.VISIBLE : View.GONE);

        // Re-syncs the payment radios on every selection change: when WeChat pay is off, Alipay is
        // forced on and the WeChat option hidden.
        if (!BasePaymentFragment.isWeChatPayEnabled()) {
            wechatRadio.setChecked(false);
            alipayRadio.setChecked(true);
            wechatRadio.setVisibility(View.GONE);
        } else {
            wechatRadio.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The promo code extra is added only when non-empty, while KEEP_STAY is always set.
     */
    public static Intent createIntent(Context context, String promoCode, boolean keepStayInPage) {
        Intent intent = new Intent(context, WalletRechargeActivity.class);
        if (!TextUtils.isEmpty(promoCode)) {
            intent.putExtra("PROMO_CODE", promoCode);
        }
        intent.putExtra("KEEP_STAY", keepStayInPage);
        return intent;
    }

    public static void startForResult(Activity activity, int code) {
        // Passes no promo code and keepStay false, so a successful payment finishes with RESULT_OK
        // to the caller.
        activity.startActivityForResult(createIntent(activity, "", false), code);
        Tracker.trackEvent("recharge", "page", "show", null);
    }

    @Override
    public void onPaid(Order order) {
        // Balances are reloaded even when the screen stays open, so the balance text updates
        // through onBalanceChanged.
        WalletManager.getInstance().loadBalances();
        if (!keepStay) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onUnpaid() {
        // query the order again once per second, at most 10 times
        if (pollCount < 10) {
            // Each unpaid result schedules one query a second later; pollCount rises only when
            // that query runs, so after ten queries (pollCount 10) further unpaid results stop the
            // polling.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    PaymentManager.getInstance().queryCurrentOrder();
                    pollCount++;
                }
            }, 1000);
        }
    }

    @Override
    public void onBalanceChanged(String balance, String unit) {
        // The unit argument is ignored; only the balance string is shown.
        balanceText.setText(balance);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the newly checked radio is tracked; unchecking sends nothing.
        if (isChecked) {
            if (buttonView == wechatRadio) {
                Tracker.trackEvent("recharge", "payment", "wechat", null);
            } else if (buttonView == alipayRadio) {
                Tracker.trackEvent("recharge", "payment", "alipay", null);
            }
        }
    }

    public void startRecharge(String productCode) {
        // Passes 4 when the WeChat radio is checked, otherwise 1; the reply is then routed by the
        // order's payType, not by the radio.
        PaymentManager.getInstance().createThirdPartyOrder(productCode, "", wechatRadio.isChecked() ? 4 : 1, new PaymentManager.OrderWithPayInfoCallback(){

            @Override
            public void onSuccess(OrderWithPayInfo orderWithPayInfo) {
                if (orderWithPayInfo.order.payType == PayType.WXPAY_APP) {
                    // WeChat pay info is parsed with Gson into PayInfo, while Alipay info is
                    // parsed as a JSONObject; a JSON parse failure only prints a stack trace, and
                    // other pay types are ignored.
                    PayInfo payInfo = new Gson().fromJson(orderWithPayInfo.payInfo, PayInfo.class);
                    PaymentManager.getInstance().payWithWechat(WalletRechargeActivity.this, payInfo);
                } else if (orderWithPayInfo.order.payType == PayType.ALIPAY_APP) {
                    try {
                        JSONObject ali_orderString = new JSONObject(orderWithPayInfo.payInfo);
                        PaymentManager.getInstance().payWithAlipay(WalletRechargeActivity.this, ali_orderString);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure() {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                onBackPressed();
                break;

            case R.id.purchase_btn:
                Tracker.trackEvent("recharge", "price", "recharge_confirm", null);
                // The size check keeps selectedIndex within the loaded options, so nothing is
                // ordered before depositeData arrives.
                if(depositeData != null && depositeData.balanceDeposites != null && depositeData.balanceDeposites.size() > selectedIndex) {
                    pollCount = 0;
                    // The listener is set before the order is created, so payment results for this
                    // order reach this activity.
                    PaymentManager.getInstance().setListener(WalletRechargeActivity.this);
                    PaymentManager.getInstance().createOrder(depositeData.balanceDeposites.get(selectedIndex).productCode, "",
                            depositeData.redemptionCode, null, null, new RechargeOrderListener(this));
                }
                break;

        }
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wallet_recharge_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        promoCode = getIntent().getStringExtra("PROMO_CODE");
        keepStay = getIntent().getBooleanExtra("KEEP_STAY", false);

        balanceText = findViewById(R.id.current_balance);
        // Shows the cached balance at once; later changes come through onBalanceChanged.
        balanceText.setText(WalletManager.getInstance().getFormattedBalance());
        WalletManager.getInstance().addBalanceListener(this);
        if (WalletManager.getInstance().getBalanceInfo() == null) {
            // 余额信息尚未加载时主动请求一次
            WalletManager.getInstance().loadBalances();
        }

        productGrid = findViewById(R.id.recharge_amount_list);
        // A default 3x2 grid until populateProducts sets the real row count.
        productGrid.setColumnCount(3);
        productGrid.setRowCount(2);
        itemMargin = CommonUtils.dpToPx(this, 10f);

        betterShowDialog(DIALOG_ID_SERVER_LOADING);
        String authToken = "";
        // Any failure fetching the token is only logged; the request is still sent with an empty
        // auth-token header.
        try {
            authToken = AccountUtils.accountManager().getAccount().info().getAuthToken();
        } catch (Exception e) {
            LOGGER.error("Got Exception in doPost while building request", e);
        }
        ApiRequest builder = AppEventBusHolder.getInstance()
                .newRequest();
        // Sends "zh" when either the region or the language is Chinese, otherwise "en".
        builder.addHeader("locale", LocaleUtils2.isChineseRegion() || LocaleUtils2.isChineseLanguage() ? "zh" : "en");
        builder.addHeader("auth-token", authToken);
        builder.addHeader("User-Agent", DeviceInfo.getUserAgent());

        if (!TextUtils.isEmpty(promoCode)) {
            builder.addParam("promoCode", promoCode);
        }

        builder.url(getAccount().info().getServiceUrl() + "/third/wallet/balances/v1/deposites");
        // The reply is handed to RechargeDataCallback together with this activity.
        builder.execute(new RechargeDataCallback(this));

        purchaseButton = findViewById(R.id.purchase_btn);
        purchaseButton.setOnClickListener(this);

        wechatRadio = findViewById(R.id.payment_cb_wechat);
        wechatRadio.setVisibility(BasePaymentFragment.isWeChatPayEnabled() ? View.VISIBLE : View.GONE);
        wechatRadio.setOnCheckedChangeListener(this);

        alipayRadio = findViewById(R.id.payment_cb_alipay);
        alipayRadio.setOnCheckedChangeListener(this);

        agreementCheckBox = findViewById(R.id.cb_agreement);
        agreementTips = findViewById(R.id.agreement_tips);
        // Purchasing is enabled only while the agreement box is checked; unchecking also shows the
        // tips text.
        agreementCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    purchaseButton.setEnabled(true);
                    agreementTips.setVisibility(View.GONE);
                } else {
                    purchaseButton.setEnabled(false);
                    agreementTips.setVisibility(View.VISIBLE);
                }

            }
        });
        String wallet_tos = getString(R.string.wallet_terms_of_service);
        String agreement_tips = getString(R.string.agreement_tips);
        SpannableStringBuilder tosString = new SpannableStringBuilder(agreement_tips);
        // wallet_terms_of_service must occur inside agreement_tips, because both spans are placed
        // at its indexOf position.
        int tosIndex = agreement_tips.indexOf(wallet_tos);
        tosString.setSpan(new ForegroundColorSpan(Color.parseColor("#4A9BF7")), tosIndex, tosIndex + wallet_tos.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is required for taps on the ClickableSpan to reach its onClick.
        agreementCheckBox.setMovementMethod(LinkMovementMethod.getInstance());
        tosString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                startActivity(WebActivity.createUriIntent(WalletRechargeActivity.this, Uri.parse("https://www.notes-app.example/new/legal/tos/")));
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Draws the terms as an underlined link in the paint's link color.
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(true);
            }
        }, tosIndex, tosIndex + wallet_tos.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementCheckBox.setText(tosString);

        findViewById(R.id.close).setOnClickListener(this);

        // Shown only when the wallet's previous payment client was iOS, and the flag is set before
        // showing.
        if (!iosDialogShown && WalletManager.getInstance().getPreviousPayClient() == ClientType.IOS) {
            iosDialogShown = true;
            new ENAlertDialogBuilder(this)
                    .setTitle(R.string.payment_type_tip_title)
                    .setMessage(R.string.payment_type_tip_content)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Tracker.trackEvent("recharge", "ios_confirm", "click", null);
                        }
                    })
                    .create().show();
            Tracker.trackEvent("recharge", "ios_confirm", "show", null);
        }

        PayResultDispatcher.getInstance().setWalletMode();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears both singleton listeners so neither calls back into a destroyed activity.
        PaymentManager.getInstance().setListener(null);
        WalletManager.getInstance().removeBalanceListener(this);
    }

    @Override
    public void onFailed(String message) {
        // Failure messages are passed on to the shared payment toast.
        PaymentFlowUtils.showPayAppMissingToast(message);
    }

    @Override
    public void onCancel() {

    }
}
