/*
 * Drives a tier purchase screen. onCreateView binds the views, shows dialog 828 and loads the
 * offer data off the main thread through PaymentRequestBase. bindOrderData turns the loaded JSON
 * into a PaymentTierModel held in orderData. The yearly and monthly SKU views, the two payment
 * radios and the recurring checkbox then feed changes into orderData and redraw prices and labels;
 * the radio listeners live in separate classes but share orderData, recurringCheckBox and
 * recurringWasChecked. confirmPayment picks a PaymentManager call from these choices, and callback
 * either reports failure or swaps in PaymentFinishFragment.
 */
package com.evernote.payment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.EvernoteFragment;
import com.evernote.util.LocaleUtil;
import com.evernote.util.StringUtils2;
import com.evernote.util.ToastUtils;
import com.obnevio.R;

import app.component.ComponentResolver;
import app.image.ServiceLevel;

import org.json.JSONObject;

public class PaymentFragment extends EvernoteFragment {

    /**
     * Receives the result of every pay call made in confirmPayment. onPayCancel, onPayError and
     * onPaymentInfoReady each remove dialog 828, the one confirmPayment shows. Any new handler
     * that ends the flow has to remove it too, or the dialog stays up.
     */
    PaymentCallback callback = new PaymentCallback() {

        @Override
        public void onPayResult(int code) {

        }

        @Override
        public void onPayCancel() {
            ToastUtils.show(R.string.yx_payment_cancelled, 1, 0);
            mActivity.betterRemoveDialog(828);
        }

        @Override
        public void onPayStart() {

        }

        // Maps the result code to feedback. The code must not be null, since equals is called on
        // it. Codes 1006 and 1007 bring up the inline error view instead of a toast. Every branch
        // still reaches the dialog removal at the end, so dialog 828 goes away before the error
        // view is posted to the UI thread.
        @Override
        public void onPayError(String code, String message) {
            if (code.equals("1001")) {
                ToastUtils.show(R.string.yx_payment_wechat_not_installed, 1, 0);
                Tracker.trackEvent("payment", "pay_fail_wechatNotExist", "android", null);
            } else if (code.equals("1005")) {
                ToastUtils.show(R.string.yx_payment_alipay_not_installed);
            } else if (code.equals("6001")) {
                ToastUtils.show(R.string.yx_payment_cancelled, 1, 0);
            } else if (code.equals("1006")) {
                // The host activity can be gone if the fragment was detached while the pay call
                // ran; then nothing is shown.
                if (getHostActivity() != null) {
                    getHostActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // A ViewStub has a parent only until its first inflate, so this
                            // inflates once and later errors reuse the stored errorView.
                            if (errorViewStub != null && errorViewStub.getParent() != null) {
                                errorView = errorViewStub.inflate();
                            }

                            if (errorView != null) {
                                errorView.setVisibility(View.VISIBLE);
                                errorView.findViewById(R.id.close_btn)
                                        .setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View view) {
                                        // Closing the error view ends the whole host activity, not
                                        // just this fragment.
                                        getHostActivity().finish();
                                    }
                                });

                                errorView.findViewById(R.id.refresh)
                                        .setOnClickListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick(View view) {
                                                // Retry hides the error view and runs confirmPayment
                                                // again, which shows dialog 828 and starts a new pay
                                                // call with the current selections.
                                                errorView.setVisibility(View.GONE);
                                                confirmPayment();
                                            }
                                        });
                            }
                        }
                    });
                }
            } else if (code.equals("1007")) {
                // Same error view as code 1006, but retry re-queries the order instead of paying
                // again.
                if (getHostActivity() != null) {
                    getHostActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (errorViewStub != null && errorViewStub.getParent() != null) {
                                errorView = errorViewStub.inflate();
                            }

                            if (errorView != null) {
                                errorView.setVisibility(View.VISIBLE);
                                errorView.findViewById(R.id.close_btn)
                                        .setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View view) {
                                        getHostActivity().finish();
                                    }
                                });

                                errorView.findViewById(R.id.refresh)
                                        .setOnClickListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick(View view) {
                                                errorView.setVisibility(View.GONE);
                                                // The query is chosen by the radio checked when
                                                // retry is tapped: queryCurrentOrder for the Alipay
                                                // radio, queryOrderFree otherwise.
                                                if (alipayRadio.isChecked()) {
                                                    PaymentManager.getInstance(getAccount().getAccountInfo())
                                                            .queryCurrentOrder();
                                                } else {
                                                    PaymentManager.getInstance(getAccount().getAccountInfo())
                                                            .queryOrderFree();
                                                }
                                            }
                                        });
                            }
                        }
                    });
                }
            } else {
                ToastUtils.show(R.string.yx_payment_failed, 1, 0);
            }
            mActivity.betterRemoveDialog(828);
        }

        // Hands the completed order to PaymentFinishFragment. It casts mActivity to
        // PaymentActivity and reads orderData.tier, so the host must be a PaymentActivity and
        // orderData must be bound.
        @Override
        public void onPaymentInfoReady(PaymentOrder order) {
            PaymentActivity activity = (PaymentActivity) mActivity;
            ServiceLevel tier = orderData.tier;
            Fragment finishFragment = new PaymentFinishFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("SERVICE_LEVEL", tier);
            bundle.putString("ORDER_NUMBER", order.getOrderId());
            // COMBO_NAME uses the Chinese name when the device locale is Chinese and the English
            // one otherwise. With no name, the key is left out of the bundle.
            if (order.getName() != null && LocaleUtil.isChineseLocale(activity.getResources().getConfiguration().locale)) {
                bundle.putString("COMBO_NAME", order.getName().getCn());
            } else if (order.getName() != null) {
                bundle.putString("COMBO_NAME", order.getName().getEn());
            }
            // Only a period starting with MONTHLY gets the month label; any other non-null period
            // gets the year label, and null gives an empty label. For debit "30" and period
            // "MONTHLY", COMBO_PRICE is "30/" plus the month string; with a null period it is just
            // "30/".
            String period = order.getPeriod();
            String periodText = period != null
                    ? period.startsWith("MONTHLY") ? activity.getString(R.string.yx_payment_month)
                    : activity.getString(R.string.yx_payment_year) : "";
            bundle.putString("COMBO_PRICE", order.getOrderDebit() + "/" + periodText);
            bundle.putString("TOTAL_PRICE", order.getOrderTotal());
            bundle.putBoolean("RECURRING", order.getIsRecurring());
            finishFragment.setArguments(bundle);
            // Replacing fragment_container swaps this screen for the finish screen; the dialog is
            // removed after the commit is queued.
            activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, finishFragment)
                    .commit();
            mActivity.betterRemoveDialog(828);
        }
    };
    private TextView finalOrderText;
    private TextView noNeedPayTipText;
    /**
     * Created in onCreateView with the paymentOfferCode argument; it carries the initial data
     * request.
     */
    PaymentRequestBase presenter;
    private View rootView;
    private Button payButton;
    private TextView yearDiscountText;
    private TextView monthDiscountText;
    private TextView finalOrderExplainText;
    private TextView finalTipText;
    /**
     * Package-visible because the radio listeners read and change it; each setChecked on it also
     * runs AutoRenewCheckListener.
     */
    CheckBox recurringCheckBox;
    private ConstraintLayout recurringLayout;
    private TextView monthlyPriceYearText;
    private TextView monthlyPriceMonthText;
    private RadioButton alipayRadio;
    private RadioButton wechatRadio;
    private RelativeLayout paymentContainer;
    private TextView unsupportDescText;

    /**
     * Null until bindOrderData gets a JSON object with at least one key. The radio listeners,
     * refreshOrder, confirmPayment and updatePriceViews return early or skip their work while it
     * is null.
     */
    PaymentTierModel orderData;
    private LinearLayout unsupportContainer;
    /**
     * Set near the end of onCreateView; the price updates format through it, so order data must
     * not be bound before then.
     */
    private PluralFormatter priceFormatter;
    private View          monthSkuView;
    /**
     * Searched in the host activity's views, not in rootView. A null result only means no error
     * view can be shown.
     */
    private ViewStub      errorViewStub;
    /**
     * Inflated from errorViewStub on the first 1006 or 1007 error and reused afterwards.
     */
    private View          errorView;
    /**
     * Read from the servicelevel argument. Only PLUS and PREMIUM change colors and SKU view
     * states.
     */
    private ServiceLevel  serviceLevel;
    private View yearSkuView;
    private View needPayLayout;
    /**
     * String resource used as the recurring checkbox label. It starts as the Alipay text and is
     * switched by the radio listeners and the SKU selectors.
     */
    private int recurringDescriptionRes = R.string.yx_alipay_recurring_description;
    /**
     * Remembers whether recurring was on when a radio switch forced it off, so switching to a
     * method that passes its check turns it back on. Only the two radio listeners write and read
     * it.
     */
    boolean recurringWasChecked;

    @Override
    protected String getFragmentName() {
        return null;
    }

    /**
     * Static entry point for the radio listeners. It stores the label resource and rebuilds the
     * checkbox text with the unsupported message appended, the same work as
     * setRecurringDescriptionResource.
     */
    static void setRecurringDescriptionAndRefresh(PaymentFragment fragment, int resId) {
        fragment.recurringDescriptionRes = resId;
        fragment.updateRecurringText(false);
    }

    /**
     * Returns before showing anything when orderData is null. Otherwise it shows dialog 828 and
     * starts one PaymentManager call, chosen from three inputs: whether the model has positive
     * credit, which radio is checked, and whether recurring is on. With no positive credit the
     * radio is ignored, and the event logged is click_confirm_order instead of
     * click_confirm_payment.
     */
    private void confirmPayment() {
        if (orderData == null) {
            return;
        }
        mActivity.betterShowDialog(828);
        String skuCode = orderData.getActiveSkuCode();
        if (orderData.hasPositiveCredit()) {
            if (alipayRadio.isChecked()) {
                if (recurringCheckBox.isChecked()) {
                    PaymentManager.getInstance(getAccount().getAccountInfo()).payWeChat(mActivity, skuCode, true, callback);
                } else {
                    PaymentManager.getInstance(getAccount().getAccountInfo())
                            .payAlipay(mActivity, skuCode, true, callback);
                }
            } else {
                if (recurringCheckBox.isChecked()) {
                    PaymentManager
                            .getInstance(getAccount().getAccountInfo()).payWithWeChatRecurring(mActivity, skuCode, true, callback);

                } else {
                    PaymentManager
                            .getInstance(getAccount().getAccountInfo())
                            .payWithWeChat(mActivity, skuCode, true, callback);
                }
            }
            Tracker.trackEvent("payment", "click_confirm_payment", "android", null);
        } else {
            if (recurringCheckBox.isChecked()) {
                PaymentManager.getInstance(getAccount().getAccountInfo()).payWeChat(mActivity, skuCode, true, callback);
            } else {
                PaymentManager.getInstance(getAccount().getAccountInfo())
                        .payAlipayDefault(mActivity, skuCode, callback);
            }
            Tracker.trackEvent("payment", "click_confirm_order", "android", null);
        }
    }

    /**
     * Switches the model to mode 1. When the WeChat radio is checked but WeChat fails either its
     * monthly or its yearly check, it re-picks the recurring state and label. PREMIUM marks the
     * chosen SKU view as selected and PLUS marks it as activated; other levels leave the SKU views
     * unchanged. The view-state part runs even with no order data.
     */
    private void selectMonthlySku() {
        if (orderData != null) {
            orderData.setMode(1);
            if (wechatRadio.isChecked() && (!orderData.isWechatMonthlySupported() || !orderData.isWechatYearlySupported())) {
                if (orderData.isWechatAvailable()) {
                    recurringCheckBox.setChecked(true);
                    setRecurringDescriptionResource(R.string.yx_wechat_pay_recurring_description);
                } else if (orderData.isAlipaySupported()) {
                    recurringCheckBox.setChecked(false);
                    setRecurringDescriptionResource(R.string.yx_alipay_recurring_description);
                } else {
                    // When neither check passes, only the order is recomputed, with the flag
                    // false, and the checkbox is left as it is.
                    refreshOrder(false);
                }
            }
            // Runs for every call with data, so the unsupported suffix is rebuilt for the new mode
            // even when the branch above was skipped.
            updateRecurringText(false);
        }
        if (serviceLevel == ServiceLevel.PREMIUM) {
            monthSkuView.setSelected(true);
            monthSkuView.setActivated(false);
            yearSkuView.setSelected(false);
            yearSkuView.setActivated(false);
        } else if (serviceLevel == ServiceLevel.PLUS) {
            monthSkuView.setSelected(false);
            monthSkuView.setActivated(true);
            yearSkuView.setSelected(false);
            yearSkuView.setActivated(false);
        }
    }

    /**
     * Applies a change to the recurring choice. When it is turned on and only one method passes
     * its check, that method's radio is checked if it is not already. The radio's listener then
     * recomputes the order with refreshOrder(recurringCheckBox.isChecked()), so refreshOrder is
     * not called here in that case. In every other case the order is refreshed with the new state.
     * The label keeps the unsupported suffix only while recurring is on.
     */
    final void applyRecurringSelection(boolean checked) {
        if (checked) {
            if (orderData != null) {
                if (orderData.isWechatAvailable() && !orderData.isAlipaySupported() && !wechatRadio.isChecked()) {
                    // 微信
                    wechatRadio.setChecked(true);
                } else if (!orderData.isWechatAvailable() && orderData.isAlipaySupported() && !alipayRadio.isChecked()) {
                    // 支付宝
                    alipayRadio.setChecked(true);
                } else {
                    refreshOrder(true);
                }
            } else {
                refreshOrder(false);
            }
        } else {
            refreshOrder(false);
        }
        updateRecurringText(!checked);
    }

    /**
     * Instance form of setRecurringDescriptionAndRefresh, used by the SKU selectors.
     */
    private void setRecurringDescriptionResource(int resId) {
        recurringDescriptionRes = resId;
        updateRecurringText(false);
    }

    /**
     * Rebuilds the checkbox label from recurringDescriptionRes. With b false and data bound, the
     * model's unsupported message is appended directly with no separator. With b true, or before
     * data arrives, only the plain description shows.
     */
    private void updateRecurringText(boolean b) {
        String resString = getResources().getString(recurringDescriptionRes);
        if (!b && orderData != null) {
            resString = resString.concat(orderData.getUnsupportedMessage());
        }
        recurringCheckBox.setText(resString);
    }

    /**
     * Fills the total price line and its explanation from the model's current mode. Default mode
     * uses the yearly display price and yearly format; other modes use the monthly ones. An empty
     * price leaves the old text in place. In default mode with priceAsMonthly "25", the
     * explanation reads "(25*" plus the twelve-month string plus ")"; in other modes it is hidden.
     */
    private void updatePriceViews() {
        if (orderData == null) {
            return;
        }
        int formatId = orderData.isDefaultMode() ? R.string.yx_payment_yearly_price : R.string.yx_payment_monthly_price;
        if (!StringUtils2.isEmpty(orderData.isDefaultMode() ?
                orderData.yearlyDisplayPrice :
                orderData.monthlyDisplayPrice)) {
            finalOrderText.setText(
                    priceFormatter.format(
                            formatId, "N", orderData.isDefaultMode() ?
                                    orderData.yearlyDisplayPrice :
                                    orderData.monthlyDisplayPrice));
        }

        if (orderData.isDefaultMode()) {
            finalOrderExplainText.setVisibility(View.VISIBLE);
            finalOrderExplainText.setText("(" + orderData.priceAsMonthly + "*" + getString(R.string.yx_payment_twelve_month) + ")");
        } else {
            finalOrderExplainText.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the per-month price under each SKU and skips any empty price, so the old text stays. It
     * does not check orderData, so callers must bind it first; both callers in this class do.
     */
    private void updateMonthlyPrices() {
        if (!StringUtils2.isEmpty(orderData.priceAsMonthly)) {
            monthlyPriceYearText.setText(priceFormatter.format(R.string.yx_payment_monthly_price,
                    "N", orderData.priceAsMonthly));
        }
        if (!StringUtils2.isEmpty(orderData.monthlyPrice)) {
            monthlyPriceMonthText.setText(priceFormatter.format(R.string.yx_payment_monthly_price,
                    "N", orderData.monthlyPrice));
        }
    }

    /**
     * Passes the flag to setYearly, then runs prices, discounts and description on the model
     * before the two price views, so the views read the model after all three updates. Callers
     * pass the recurring checkbox state or an explicit value.
     */
    final void refreshOrder(boolean mode) {
        if (orderData == null) {
            return;
        }
        orderData.setYearly(mode);
        orderData.updatePrices();
        orderData.updateDiscounts();
        orderData.updateDescription();
        updateMonthlyPrices();
        updatePriceViews();
    }

    /**
     * Mirror of selectMonthlySku for mode 0. onCreateView also calls it before any data exists,
     * when only the SKU view states change.
     */
    private void selectYearlySku() {
        if (orderData != null) {
            orderData.setMode(0);
            if (wechatRadio.isChecked() && (!orderData.isWechatMonthlySupported() || !orderData.isWechatYearlySupported())) {
                if (orderData.isWechatAvailable()) {
                    recurringCheckBox.setChecked(true);
                    setRecurringDescriptionResource(R.string.yx_wechat_pay_recurring_description);
                } else if (orderData.isAlipaySupported()) {
                    recurringCheckBox.setChecked(false);
                    setRecurringDescriptionResource(R.string.yx_alipay_recurring_description);
                } else {
                    refreshOrder(false);
                }
            }
            updateRecurringText(false);
        }
        if (serviceLevel == ServiceLevel.PREMIUM) {
            yearSkuView.setSelected(true);
            yearSkuView.setActivated(false);
            monthSkuView.setSelected(false);
            monthSkuView.setActivated(false);
        } else if (serviceLevel == ServiceLevel.PLUS) {
            yearSkuView.setSelected(false);
            yearSkuView.setActivated(true);
            monthSkuView.setSelected(false);
            monthSkuView.setActivated(false);
        }
    }
    public boolean isRecurringChecked() {
        return recurringCheckBox.isChecked();
    }
    /**
     * Always appends the unsupported suffix when data is bound; the radio listeners call it last,
     * after changing the checkbox.
     */
    public void refreshRecurringText() {

        updateRecurringText(false);
    }
    @Override
    public int getDialogId() {
        return 0;
    }

    /**
     * Shows each discount label only when the model has text for it; empty or null text hides the
     * label. It reads orderData without a check, so orderData must be bound.
     */
    void updateDiscountTexts() {
        if (TextUtils.isEmpty(orderData.yearlyDiscountText)) {
            yearDiscountText.setVisibility(View.GONE);
        } else {
            yearDiscountText.setVisibility(View.VISIBLE);
            yearDiscountText.setText(orderData.yearlyDiscountText);
        }
        if (TextUtils.isEmpty(orderData.monthlyDiscountText)) {
            monthDiscountText.setVisibility(View.GONE);
        } else {
            monthDiscountText.setVisibility(View.VISIBLE);
            monthDiscountText.setText(orderData.monthlyDiscountText);
        }
    }

    /**
     * Switches between the pay and no-pay layouts and sets the button label by whether the model
     * has positive credit, the same split confirmPayment uses. An empty description leaves all of
     * these views as they were. It needs orderData bound.
     */
    void updateTipViews() {
        if (!TextUtils.isEmpty(orderData.description)) {
            if (orderData.hasPositiveCredit()) {
                needPayLayout.setVisibility(View.VISIBLE);
                noNeedPayTipText.setVisibility(View.GONE);
                finalTipText.setText(orderData.description);
                payButton.setText(R.string.yx_confirm_payment);
            } else {
                needPayLayout.setVisibility(View.GONE);
                noNeedPayTipText.setVisibility(View.VISIBLE);
                noNeedPayTipText.setText(orderData.description);
                payButton.setText(R.string.yx_confirm_no_payment);
            }
        }
    }

    /**
     * Builds the model from the loaded JSON and sets the first state of every control. A null JSON
     * or one with no keys leaves the screen untouched. orderData is assigned before any radio is
     * checked because checking a radio runs its listener, which ignores the change while orderData
     * is null.
     */
    void bindOrderData(JSONObject json) {
        if (json != null && json.keys().hasNext()) {
            orderData = new PaymentTierModel(this, serviceLevel, json);
            // Recurring is locked when the model reports isAlipayRecurring; the same flag is the
            // first value given to refreshOrder below.
            recurringCheckBox.setEnabled(!orderData.isAlipayRecurring);

            // A default radio is picked only when both methods pass their checks. Its checked
            // listener then applies that method's incentive and label.
            if (orderData.isWechatAvailable() && orderData.isAlipaySupported()) {
                if (orderData.isWechatRecurringType()) {
                    wechatRadio.setChecked(true);
                } else {
                    alipayRadio.setChecked(true);
                }
            }

            refreshOrder(orderData.isAlipayRecurring);
            // incentivePriority 为0 时，所选支付方式支持代扣则默认选中代扣
            if (orderData.incentivePriority == 0 &&
                    (alipayRadio.isChecked() && orderData.isAlipaySupported() ||
                            wechatRadio.isChecked() && orderData.isWechatAvailable())) {
                // setChecked runs the checkbox's listener just as a tap would.
                recurringCheckBox.setChecked(true);
            }
            updateMonthlyPrices();
            if (orderData != null) {
                // With no method available, recurring is forced off and disabled.
                // applyRecurringSelection(false) then recomputes the order for the non-recurring
                // case before the section is hidden.
                if (orderData.isAnyPaymentAvailable()) {
                    recurringLayout.setVisibility(View.VISIBLE);
                } else {
                    recurringCheckBox.setChecked(false);
                    recurringCheckBox.setEnabled(false);
                    applyRecurringSelection(false);
                    recurringLayout.setVisibility(View.GONE);
                }

                // When general payment is unsupported, the payment area is replaced by the
                // unsupported panel showing the model's message.
                if (orderData.isGeneralPaymentSupported()) {
                    paymentContainer.setVisibility(View.VISIBLE);
                    unsupportContainer.setVisibility(View.GONE);
                } else {
                    paymentContainer.setVisibility(View.GONE);
                    unsupportContainer.setVisibility(View.VISIBLE);
                    unsupportDescText.setText(orderData.getUnsupportedStringRes());
                }
            }
            Bundle bundle = getArguments();
            // Only the exact value paymentIntentExtraMontyly selects the monthly SKU; a missing
            // bundle, key or any other value falls back to yearly.
            if (bundle != null && !TextUtils.isEmpty(bundle.getString("paymentMethod")) && "paymentIntentExtraMontyly".equals(bundle.getString("paymentMethod"))) {
                selectMonthlySku();
            } else {
                selectYearlySku();
            }
            // Runs after the SKU choice because selecting a SKU sets the model's mode, which
            // decides which price is shown.
            updatePriceViews();
        }
    }

    /**
     * Handles the five clickable views wired up in onCreateView. After any click, including
     * unknown ids, the model's description is refreshed when data is bound.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.payment_button:
                confirmPayment();
                break;
            case R.id.sku_by_year:
                selectYearlySku();
                // The price views are redrawn here because the SKU selectors do not always redraw
                // them.
                updatePriceViews();
                break;
            case R.id.sku_by_month:
                selectMonthlySku();
                updatePriceViews();
                break;
            case R.id.payment_recurring_agreement:
                // Opens the commercial terms page in whichever app handles ACTION_VIEW for the
                // link.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.notes.example/legal/commercial_terms.php")));
                break;
            case R.id.payment_unsupport_back:
                finishActivity();
                break;
            default:
                break;
        }
        if (orderData != null) {
            orderData.updateDescription();
        }
    }

    /**
     * Binds every view and sets tier colors and listeners, then starts the data load.
     * getArguments() must be non-null and carry paymentOfferCode and servicelevel. The host must
     * be a PaymentActivity for the dialog call below.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceBundle) {
        rootView = inflater.inflate(R.layout.layout_payment_fragment, container, false);

        Bundle bundle = getArguments();
        String offerType = bundle.getString("paymentOfferCode");
        serviceLevel = (ServiceLevel) bundle.getSerializable("servicelevel");
        errorViewStub = (ViewStub) getHostActivity().findViewById(R.id.payment_error_view_stub);
        yearSkuView = rootView.findViewById(R.id.sku_by_year);
        needPayLayout = rootView.findViewById(R.id.payment_need_pay_layout);

        yearSkuView.setSelected(true);
        monthSkuView = rootView.findViewById(R.id.sku_by_month);
        yearSkuView.setOnClickListener(this);
        monthSkuView.setOnClickListener(this);

        monthlyPriceYearText = rootView.findViewById(R.id.monthly_price_year);
        TextView monthNumberYearText = rootView.findViewById(R.id.month_number_year);
        monthlyPriceMonthText = rootView.findViewById(R.id.monthly_price_month);
        TextView monthNumberMonthText = rootView.findViewById(R.id.month_number_month);
        finalOrderText = rootView.findViewById(R.id.payment_final_order);
        finalOrderExplainText = rootView.findViewById(R.id.payment_final_order_explain);
        payButton = rootView.findViewById(R.id.payment_button);
        payButton.setOnClickListener(this);

        yearDiscountText = rootView.findViewById(R.id.payment_year_discount);
        monthDiscountText = rootView.findViewById(R.id.payment_month_discount);
        finalTipText = rootView.findViewById(R.id.payment_final_tip);
        noNeedPayTipText = rootView.findViewById(R.id.payment_no_need_pay_tip);

        recurringCheckBox = rootView.findViewById(R.id.payment_recurring_checkbox);
        recurringCheckBox.setOnCheckedChangeListener(new AutoRenewCheckListener(this));
        recurringLayout = rootView.findViewById(R.id.payment_recurring_layout);

        paymentContainer = rootView.findViewById(R.id.payment_container);
        unsupportContainer = rootView.findViewById(R.id.payment_unsupport_container);
        Button unsupportBack = rootView.findViewById(R.id.payment_unsupport_back);
        unsupportBack.setOnClickListener(this);
        unsupportDescText = rootView.findViewById(R.id.payment_unsupport_desc);
        // PLUS and PREMIUM each get their own text and button colors; other levels keep the
        // layout's colors.
        if (serviceLevel == ServiceLevel.PLUS) {
            monthlyPriceYearText.setTextColor(mActivity.getResources().getColor(R.color.payment_plus_text_color));
            monthNumberYearText.setTextColor(mActivity.getResources().getColor(R.color.payment_plus_text_color));
            monthlyPriceMonthText.setTextColor(mActivity.getResources().getColor(R.color.payment_plus_text_color));
            monthNumberMonthText.setTextColor(mActivity.getResources().getColor(R.color.payment_plus_text_color));
            finalOrderText.setTextColor(mActivity.getResources().getColor(R.color.payment_plus_text_color));
            finalOrderExplainText.setTextColor(mActivity.getResources().getColor(R.color.payment_plus_text_color));
            payButton.setBackgroundColor(mActivity.getResources().getColor(R.color.payment_plus_title_color));
            unsupportBack.setBackgroundColor(mActivity.getResources().getColor(R.color.payment_plus_title_color));
        } else if (serviceLevel == ServiceLevel.PREMIUM) {
            monthlyPriceYearText.setTextColor(mActivity.getResources().getColor(R.color.payment_premium_text_color));
            monthNumberYearText.setTextColor(mActivity.getResources().getColor(R.color.payment_premium_text_color));
            monthlyPriceMonthText.setTextColor(mActivity.getResources().getColor(R.color.payment_premium_text_color));
            monthNumberMonthText.setTextColor(mActivity.getResources().getColor(R.color.payment_premium_text_color));
            finalOrderText.setTextColor(mActivity.getResources().getColor(R.color.payment_premium_text_color));
            finalOrderExplainText.setTextColor(mActivity.getResources().getColor(R.color.payment_premium_text_color));
            payButton.setBackgroundColor(mActivity.getResources().getColor(R.color.payment_premium_title_color));
            unsupportBack.setBackgroundColor(mActivity.getResources().getColor(R.color.payment_premium_title_color));
        }
        rootView.findViewById(R.id.payment_recurring_agreement).setOnClickListener(this);
        // The radio listeners are attached before any data exists and ignore changes until
        // orderData is bound.
        alipayRadio = rootView.findViewById(R.id.payment_cb_alipay);
        alipayRadio.setOnCheckedChangeListener(new AlipayCheckedListener(this));
        wechatRadio = rootView.findViewById(R.id.payment_cb_wechat);
        wechatRadio.setOnCheckedChangeListener(new WechatCheckedListener(this));
        // Runs with orderData still null, so only the SKU view states for the tier are set.
        selectYearlySku();
        presenter = new PaymentRequestBase(this, offerType);
        // Assigned before the load starts, since binding the data formats prices with it.
        priceFormatter = ComponentResolver.INSTANCE.getFromFragment(this, PluralFormatterProvider.class).getFormatter();
        // Show the wait dialog and request the payment data
        PaymentRequestBase request = presenter;
        ((PaymentActivity) request.fragment.getHostActivity()).betterShowDialog(828);
        // The fetcher runs on the io scheduler, and PaymentResponseHandler receives the result on
        // the main thread, where views may be changed. Dialog 828 is shown first so it covers the
        // wait.
        PaymentDataFetcher loader = new PaymentDataFetcher(request);
        io.reactivex.plugins.RxJavaPlugins.onAssembly(new io.reactivex.internal.operators.single.SingleFromCallable<>(loader)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new PaymentResponseHandler(request), io.reactivex.internal.functions.Functions.ON_ERROR_MISSING);
        return rootView;

    }

    @Override
    public void onResume() {
        super.onResume();

    }

}
