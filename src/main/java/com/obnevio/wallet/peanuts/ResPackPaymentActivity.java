/*
 * Runs the resource-pack purchase screen. onCreate builds the views, shows loading dialog 1 and
 * fires a membership request whose callback fills skuData, tierData and targetTier; these must be
 * set before any refresh or click path runs, since those paths use them. Each change of period,
 * auto-renew or payment radio goes through refreshPriceDisplay, which rebuilds every price,
 * promotion and prompt label from skuData. A pay click creates an order, payOrder turns it into a
 * third-party order for the chosen pay type, and the PaymentListener callbacks close progress
 * dialog 2 and show the success or failure dialog.
 */
package com.obnevio.wallet.peanuts;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.component.ComponentResolver;
import app.functional.NullaryFunction;
import app.image.ServiceLevel;
import interceptor.AppEventBusHolder;
import httprequest.ApiRequest;
import app.payment3.PaymentFlowUtils;
import app.tracking.payment.PaymentTracker;

import com.evernote.Evernote;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.new_tier.CreditAmount;
import com.evernote.ui.new_tier.IncentiveListModel;
import com.evernote.ui.new_tier.PaymentWay;
import com.evernote.ui.new_tier.ServiceLevelSkuData;
import com.evernote.ui.new_tier.ServicePeriodSkuData;
import com.evernote.ui.new_tier.SkuRealPrice;
import com.evernote.util.AccountUtils;
import com.evernote.util.ColorUtil;
import com.evernote.util.ToastUtils;
import com.google.gson.Gson;
import com.obnevio.R;
import com.obnevio.material.dialog.CommonPayResultDialog;
import com.obnevio.material.dialog.PayStatusDialogInfo;
import com.obnevio.membership.MembershipManager;
import com.obnevio.membership.model.MembershipType;
import com.obnevio.wallet.PaymentManager;
import com.obnevio.wallet.WalletManager;
import com.obnevio.wallet.peanuts.model.PeanutsTierData;
import com.obnevio.wallet.peanuts.request.LoadMaterialMembershipDataRequest;
import com.obnevio.wallet.request.orders.OrderWithPayInfo;
import com.obnevio.wallet.request.reply.model.ClientType;
import com.obnevio.wallet.request.reply.model.Order;
import com.obnevio.wallet.request.reply.model.PayInfo;

import wallet.PayType;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives payment outcomes as PaymentManager's listener from onCreate until onDestroy clears the
 * registration.
 */
public class ResPackPaymentActivity extends EvernoteFragmentActivity implements View.OnClickListener, PaymentManager.PaymentListener {
    /**
     * Supplies the credit plan, days left and redemption code; while null, refreshPriceDisplay
     * builds no prompt text.
     */
    PeanutsTierData tierData;
    /**
     * The tier being bought; it picks the click branches and tracking names and is compared with
     * the account's current level to decide whether an upgrade heading is shown.
     */
    ServiceLevel targetTier;
    /**
     * Prices, incentives and SKU codes keyed by period, auto-renew and payment way; most methods
     * here read it without a null check.
     */
    ServiceLevelSkuData skuData;
    /**
     * Read from the OFFER_CODE intent extra and passed to order creation, order queries and
     * cashier tracking.
     */
    private String offerCode;

    /**
     * Inflated at most once: after inflate the stub leaves its parent, so the getParent checks
     * turn later calls into no-ops.
     */
    private ViewStub errorViewStub;
    private View skuByMonthLayout;
    private View skuByYearLayout;
    /**
     * The selected state of skuByMonth and skuByYear records which period is chosen; the code
     * reads only skuByYear.isSelected(), so the two must be kept opposite.
     */
    private View skuByMonth;
    private View skuByYear;
    private TextView yearMonthlyPrice;
    private TextView yearPeriodCount;
    private TextView monthMonthlyPrice;
    private TextView monthPeriodCount;
    private TextView finalOrder;
    private TextView finalOrderExplain;
    private TextView finalTip;
    private Button payButton;
    private TextView yearDiscount;
    private TextView monthDiscount;
    private TextView noPayTip;
    /**
     * Its checked state picks the recurring or one-time SKU set, prices and pay types everywhere
     * in this class.
     */
    CheckBox recurringCheckBox;
    RadioButton alipayRadio;
    private RadioButton wechatRadio;
    private ViewStub unsupportedViewStub;
    private View needPayLayout;
    RadioButton balanceRadio;
    private TextView balanceText;
    TextView balanceCost;
    TextView balanceDesc;

    /**
     * Used only by updateRecurringLabel; refreshPriceDisplay sets the checkbox text from the
     * WeChat radio instead.
     */
    private int descriptionResId = R.string.yx_alipay_recurring_description;
    /**
     * Counts delayed order queries made by onUnpaid; it is reset to 0 once the limit of 10 is
     * reached.
     */
    private int retryCount;

    PluralFormatter pluralsFormatter;

    /**
     * Sent back as the PAYMENT_STATE extra with RESULT_OK when the success dialog is closed.
     */
    public static final int paymentStateSuccess = 0;

    /**
     * Keeps the PIN lock from covering this screen.
     */
    @Override
    public boolean isPinLockable() {
        return false;
    }


    /**
     * Takes the formatter from the application context, because the activity's own base context is
     * not attached while the constructor runs.
     */
    public ResPackPaymentActivity() {
        pluralsFormatter = ComponentResolver.INSTANCE
                .getFromContext(Evernote.getAppContext(), PluralFormatterProvider.class)
                .getFormatter();
    }

    /**
     * Asks skuData for the HTML period text of the yearly and then the monthly SKU for the current
     * auto-renew and payment way; an empty answer falls back to the plain twelve-month or
     * one-month string.
     */
    static void updatePeriodTexts(ResPackPaymentActivity activity) {
        String s = activity.skuData.geSkuPeriodCount(activity.recurringCheckBox.isChecked(), activity.selectedPaymentWay(), true);
        if (!TextUtils.isEmpty(s)) {
            activity.yearPeriodCount.setText(Html.fromHtml(s));
        } else {
            activity.yearPeriodCount.setText(activity.getString(R.string.yx_payment_twelve_month));
        }

        String sm = activity.skuData.geSkuPeriodCount(activity.recurringCheckBox.isChecked(), activity.selectedPaymentWay(), false);
        if (!TextUtils.isEmpty(sm)) {
            activity.monthPeriodCount.setText(Html.fromHtml(sm));
        } else {
            activity.monthPeriodCount.setText(activity.getString(R.string.yx_payment_one_month));
        }
    }

    /**
     * Inflates the unsupported view once and wires its back button; a second call finds the stub
     * detached and does nothing.
     */
    static void setupUnsupportedView(ResPackPaymentActivity activity) {
        if (activity.unsupportedViewStub != null && activity.unsupportedViewStub.getParent() != null) {
            View v = activity.unsupportedViewStub.inflate();
            v.findViewById(R.id.back).setOnClickListener(new PremiumPurchaseClickListener(activity));
        }
    }

    /**
     * Shows the error view with its close, divider and refresh controls hidden, so that view
     * offers no retry of its own.
     */
    static void hideErrorViewButtons(ResPackPaymentActivity activity) {
        if (activity.errorViewStub != null && activity.errorViewStub.getParent() != null) {
            View v = activity.errorViewStub.inflate();
            v.findViewById(R.id.close_btn).setVisibility(View.GONE);
            v.findViewById(R.id.divider).setVisibility(View.GONE);
            v.findViewById(R.id.refresh).setVisibility(View.GONE);
        }
    }

    /**
     * Any level other than the three listed, null included, is shown with the Plus name.
     */
    private String tierName(ServiceLevel level) {
        if (level == ServiceLevel.PLUS) {
            return getString(R.string.plus);
        } else if (level == ServiceLevel.PREMIUM) {
            return getString(R.string.premium);
        } else if (level == ServiceLevel.PRO) {
            return getString(R.string.pro);
        }
        //默认加号
        return getString(R.string.plus);
    }

    /**
     * Checks the radios in a fixed order, WeChat, Alipay, balance, and returns the first one
     * checked; UNKNOWN when none is checked.
     */
    private PaymentWay selectedPaymentWay() {
        if (wechatRadio.isChecked()) {
            return PaymentWay.WX_PAY;
        } else if (alipayRadio.isChecked()) {
            return PaymentWay.ALI_PAY;
        } else if (balanceRadio.isChecked()) {
            return PaymentWay.BALANCE_PAY;
        } else {
            return PaymentWay.UNKNOWN;
        }
    }

    /**
     * Maps auto-renew plus the checked radio to a PayType code, with the balance code also used
     * when no radio is checked. It then asks PaymentManager for a third-party order and starts the
     * payment that matches the type given back in the order.
     */
    final void payOrder(final String orderNumber) {
        int payType;
        if (recurringCheckBox.isChecked()) {
            // 选择不同自动订阅的支付方式时走自动订阅支付
            if (wechatRadio.isChecked()) {
                payType = PayType.WXPAY_APP_RECURRING.payType();
            } else if (alipayRadio.isChecked()) {
                payType = PayType.ALIPAY_APP_RECURRING.payType();
            } else if (balanceRadio.isChecked()) {
                payType = PayType.BALANCE_PAY_WITH_ALIPAY_APP_SIGN.payType();
            } else  {
                payType = PayType.BALANCE_PAY_WITH_ALIPAY_APP_SIGN.payType();
            }
        } else {
            if (wechatRadio.isChecked()) {
                payType = PayType.WXPAY_APP.payType();
            } else if (alipayRadio.isChecked()) {
                payType = PayType.ALIPAY_APP.payType();
            } else if (balanceRadio.isChecked()) {
                payType = PayType.BALANCE_NON_ITUNES.payType();
            } else {
                payType = PayType.BALANCE_NON_ITUNES.payType();
            }
        }
        PaymentManager.getInstance().createThirdPartyOrder(orderNumber, offerCode, payType, new PaymentManager.OrderWithPayInfoCallback() {
            @Override
            public void onSuccess(OrderWithPayInfo orderWithPayInfo) {
                // Branches on the pay type stored in the returned order, not on the code requested
                // above.
                PayType payType = orderWithPayInfo.order.payType;
                if (payType == PayType.WXPAY_APP) {
                    // For WeChat the payInfo string is JSON mapped onto PayInfo by Gson; the
                    // Alipay branches parse it as a JSONObject.
                    PayInfo payInfo = new Gson().fromJson(orderWithPayInfo.payInfo, PayInfo.class);
                    PaymentManager.getInstance().payWithWechat(ResPackPaymentActivity.this, payInfo);
                } else if (payType == PayType.ALIPAY_APP) {
                    try {
                        PaymentManager.getInstance().payWithAlipay(ResPackPaymentActivity.this, new JSONObject(orderWithPayInfo.payInfo));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (payType == PayType.ALIPAY_APP_RECURRING
                        || payType == PayType.BALANCE_PAY_WITH_ALIPAY_APP_SIGN) {
                    try {
                        PaymentManager.getInstance().payWithAlipayQr(ResPackPaymentActivity.this, new JSONObject(orderWithPayInfo.payInfo));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (payType == PayType.BALANCE_NON_ITUNES) {
                    // A plain balance payment needs only the order number, not payInfo.
                    PaymentManager.getInstance().payWithBalance(orderNumber);
                }
            }

            @Override
            public void onFailure() {
                // Closes the order-query dialog and shows the error view without its buttons.
                betterRemoveDialog(2);
                hideErrorViewButtons(ResPackPaymentActivity.this);
            }
        });
    }

    /**
     * Shows the balance cost of the selected period and auto-renew mode, converting balancepay
     * from cents: 1990 becomes 1.0f*1990/100 = 19.9 and is formatted as "19.9", while 2000 gives
     * "20.0".
     */
    final void updateBalanceCost() {
        SkuRealPrice skuRealPrice;
        if (skuByYear.isSelected()) {
            if (recurringCheckBox.isChecked()) {
                skuRealPrice = skuData.getRecurringYearSkuRealPrice();
            } else {
                skuRealPrice = skuData.getOneTimeYearSkuRealPrice();
            }
        } else {
            if (recurringCheckBox.isChecked()) {
                skuRealPrice = skuData.getRecurringMonthSkuRealPrice();
            } else {
                skuRealPrice = skuData.getOneTimeMonthSkuRealPrice();
            }
        }

        balanceCost.setText(Html.fromHtml(getString(R.string.pay_by_balance_cost, String.valueOf(1.0f * skuRealPrice.balancepay / 100))));
    }

    /**
     * Fills the line under the total: a monthly choice hides it, a yearly one shows the per-month
     * price times the period text, minus any credit. With price "8.25", period text P and credit
     * "30" it reads "（8.25 * P- 30)".
     */
    private void updateBonusText(IncentiveListModel incentiveListModel, String yearlyPeriodPrice, String yearlyIncentivePeriodPrice, String credit, boolean isYearly) {
        if (!isYearly) {
            finalOrderExplain.setVisibility(View.GONE);
        } else {
            // An incentive monthly price takes priority over the plain yearly monthly price.
            yearlyPeriodPrice = TextUtils.isEmpty(yearlyIncentivePeriodPrice) ? yearlyPeriodPrice : yearlyIncentivePeriodPrice;
            if (TextUtils.isEmpty(yearlyPeriodPrice)) {
                // With no price at all the line keeps whatever visibility and text it had.
                return;
            }

            finalOrderExplain.setVisibility(View.VISIBLE);
            String yearPeriodCount = incentiveListModel.getBonusPeriodDesc(selectedPaymentWay());
            if (TextUtils.isEmpty(yearPeriodCount)) {
                yearPeriodCount = getString(R.string.yx_payment_twelve_month);
            }

            String resText = new StringBuilder("（").append(yearlyPeriodPrice).append(" * ")
                    .append(yearPeriodCount)
                    .toString();

            if (!TextUtils.isEmpty(credit)) {
                resText = resText.concat("- ").concat(credit);
            }
            resText = resText.concat(")");
            finalOrderExplain.setText(resText);
        }
    }

    /**
     * Recomputes the whole price area from skuData and the current period, auto-renew and payment
     * choice, then picks between the pay and no-pay layouts. Early returns skip the layout switch
     * and the pay-button label but still update balance availability.
     */
    final void refreshPriceDisplay() {
        // The auto-renew label follows the WeChat radio; every other choice gets the Alipay
        // wording.
        recurringCheckBox.setText(wechatRadio.isChecked() ? R.string.yx_wechat_pay_recurring_description : R.string.yx_alipay_recurring_description);

        // Hides any period layout whose SKU is disabled for the current auto-renew mode.
        if (skuData != null) {
            if (recurringCheckBox.isChecked()) {
                skuByMonthLayout.setVisibility(skuData.isRecurringMonthSkuEnable() ? View.VISIBLE : View.GONE);
                skuByYearLayout.setVisibility(skuData.isRecurringYearSkuEnable() ? View.VISIBLE : View.GONE);
            } else {
                skuByMonthLayout.setVisibility(skuData.isOneTimeMonthSkuEnable() ? View.VISIBLE : View.GONE);
                skuByYearLayout.setVisibility(skuData.isOneTimeYearSkuEnable() ? View.VISIBLE : View.GONE);
            }
        }

        SkuRealPrice yearRealPrice;
        SkuRealPrice monthRealPrice;
        IncentiveListModel yearIncentiveListModel;
        IncentiveListModel monthIncentiveListModel;
        String yearlyPriceAsMonthly;
        String monthlyPeriodPrice;
        // Both branches bind the same views; they differ only in reading the recurring or the
        // one-time SKU data.
        if (recurringCheckBox.isChecked()) {
            yearIncentiveListModel = skuData.getRecurringYearSkuIncentiveData();
            monthIncentiveListModel = skuData.getRecurringMonthSkuIncentiveData();
            yearRealPrice = skuData.getRecurringYearSkuRealPrice();
            monthRealPrice = skuData.getRecurringMonthSkuRealPrice();
            skuData.getRecurringYearSkuPrice();
            yearlyPriceAsMonthly = skuData.getRecurringYearSkuPriceAsMonthly();
            monthlyPeriodPrice = skuData.getRecurringMonthSkuPrice();

            // Promotion badges and per-month prices are bound for both periods, while the final
            // total uses only the selected one.
            bindPromotion(yearIncentiveListModel, selectedPaymentWay(), yearDiscount);
            bindPromotion(monthIncentiveListModel, selectedPaymentWay(), monthDiscount);
            bindDiscountedMonthly(yearIncentiveListModel, yearlyPriceAsMonthly, selectedPaymentWay(), yearMonthlyPrice, true);
            bindDiscountedMonthly(monthIncentiveListModel, monthlyPeriodPrice, selectedPaymentWay(), monthMonthlyPrice, false);
            bindFinalPrice(skuByYear.isSelected() ? yearRealPrice : monthRealPrice, selectedPaymentWay(), finalOrder);

            IncentiveListModel choseModel = skuByYear.isSelected() ? yearIncentiveListModel : monthIncentiveListModel;
            boolean isYearly = skuByYear.isSelected();
            boolean isWechat = wechatRadio.isChecked();
            // The credit amount comes from skuData for the selected period, mode and payment way.
            updateBonusText(choseModel,
                    yearlyPriceAsMonthly,
                    skuData.getRecurringYearSkuIncentivePriceAsMonthly(selectedPaymentWay()),
                    skuData.getCreditAmount(skuByYear.isSelected(), recurringCheckBox.isChecked(), selectedPaymentWay()),
                    skuByYear.isSelected());
        } else {
            yearIncentiveListModel = skuData.getOneTimeYearSkuIncentiveData();
            monthIncentiveListModel = skuData.getOneTimeMonthSkuIncentiveData();
            yearRealPrice = skuData.getOneTimeYearSkuRealPrice();
            monthRealPrice = skuData.getOneTimeMonthSkuRealPrice();
            skuData.getOneTimeYearSkuPrice();
            yearlyPriceAsMonthly = skuData.getOneTimeYearSkuPriceAsMonthly();
            monthlyPeriodPrice = skuData.getOneTimeMonthSkuPrice();

            bindPromotion(yearIncentiveListModel, selectedPaymentWay(), yearDiscount);
            bindPromotion(monthIncentiveListModel, selectedPaymentWay(), monthDiscount);
            bindDiscountedMonthly(yearIncentiveListModel, yearlyPriceAsMonthly, selectedPaymentWay(), yearMonthlyPrice, true);
            bindDiscountedMonthly(monthIncentiveListModel, monthlyPeriodPrice, selectedPaymentWay(), monthMonthlyPrice, false);
            bindFinalPrice(skuByYear.isSelected() ? yearRealPrice : monthRealPrice, selectedPaymentWay(), finalOrder);

            boolean isYearly = skuByYear.isSelected();
            boolean isWechat = wechatRadio.isChecked();
            IncentiveListModel choseModel = skuByYear.isSelected() ? yearIncentiveListModel : monthIncentiveListModel;
            updateBonusText(choseModel,
                    yearlyPriceAsMonthly,
                    skuData.getOneTimeYearSkuIncentivePriceAsMonthly(selectedPaymentWay()),
                    skuData.getCreditAmount(skuByYear.isSelected(), recurringCheckBox.isChecked(), selectedPaymentWay()),
                    skuByYear.isSelected());
        }

        // Stays empty when tierData is null or the credit plan matches no case, which leaves the
        // tip text blank.
        String promptText = "";
        if (tierData != null) {
            ServicePeriodSkuData checkedSkuConfig = skuData.getServicePeriodSku(recurringCheckBox.isChecked(), skuByYear.isSelected());
            // Without a SKU config for the selection no prompt can be built, so the method stops
            // after the balance check.
            if (checkedSkuConfig == null) {
                updateBalanceAvailability();
                return;
            }

            // Only the WeChat radio gets WeChat wording; the balance radio gets the Alipay
            // wording.
            String paymentWayText = getResources().getString(wechatRadio.isChecked() ? R.string.yx_wechat_payment_way : R.string.yx_alipay_payment_way);
            // The SKU's price string is used as the N argument of the recurring descriptions.
            String period = skuData.getServicePeriodSku(recurringCheckBox.isChecked(), skuByYear.isSelected()).price;
            String upgradeDate;
            // Compares the account's current level with targetTier; only Premium to Pro on the
            // yearly SKU qualifies.
            boolean isYearUpgradeFromPremiumToPro = getAccount().getInfo().getServiceLevel() == ServiceLevel.PREMIUM && targetTier == ServiceLevel.PRO && skuByYear.isSelected();

            // Only a yearly upgrade from Premium to Pro uses the server's credit plan; otherwise plan 3 applies
            int creditPlan = isYearUpgradeFromPremiumToPro ? tierData.creditPlan : 3;

            // 识别出bonus/discount
            IncentiveListModel incentiveListModel = skuData.getIncentiveData(recurringCheckBox.isChecked(), skuByYear.isSelected());
            // Same early stop as above when the selection has no incentive data.
            if (incentiveListModel == null) {
                updateBalanceAvailability();
                return;
            }

            // Looks at the WeChat or Alipay incentive entry directly, chosen by the WeChat radio
            // alone.
            boolean isBonusIncentive = incentiveListModel
                    .isIncentiveTypeBonus(wechatRadio.isChecked() ? incentiveListModel.wxpay : incentiveListModel.alipay);
            upgradeDate = skuData.getProperRenewalDate(checkedSkuConfig, selectedPaymentWay());
            if (isBonusIncentive) {
                // Wrapping the renewal date in a font tag lets Html.fromHtml colour it when the
                // prompt is set.
                upgradeDate = "<font color='#2DBE60'>" + upgradeDate + "</font>";
            }
            // Plans 1 and 2 build the same prompt apart from the heading string and the tip
            // colours that plan 1 sets; plan 3 builds a credit-based prompt.
            switch (creditPlan) {
                case 1:
                    finalTip.setTextColor(Color.parseColor("#E76D00"));
                    noPayTip.setTextColor(Color.parseColor("#E76D00"));
                    // The upgrade heading is added only when the current level differs from the
                    // target; otherwise the prompt starts empty.
                    if (getAccount().getInfo().getServiceLevel() != targetTier) {
                        promptText = pluralsFormatter.format(
                                R.string.yx_payment_upgrade_with_credit_pay_description_new,
                                "L",
                                tierName(getAccount().getInfo().getServiceLevel()),
                                "M",
                                String.valueOf(tierData.daysLeft),
                                "T",
                                tierName(targetTier));
                    }
                    if (recurringCheckBox.isChecked()) {
                        // Picks one of four descriptions: yearly or monthly, each with or without
                        // a discount for the current payment way.
                        int descriptionId = skuByYear.isSelected() ?
                                skuData.isRecurringServicePeriodSkuDiscount(recurringCheckBox.isChecked(), true, selectedPaymentWay()) ?
                                        R.string.yx_payment_recurring_yearly_description :
                                        R.string.yx_payment_recurring_yearly_nodiscount_description
                                : skuData.isRecurringServicePeriodSkuDiscount(recurringCheckBox.isChecked(), false, selectedPaymentWay()) ?
                                        R.string.yx_payment_recurring_monthly_description :
                                        R.string.yx_payment_recurring_monthly_nodiscount_description;
                        promptText = new StringBuilder().append(promptText)
                                .append(pluralsFormatter.format(descriptionId, "N", period, "T", upgradeDate, "P", paymentWayText))
                                .toString();
                    } else {
                        // A one-time purchase appends the fixed no-auto-renew sentence instead.
                        promptText = new StringBuilder().append(promptText)
                                .append(getString(R.string.yx_payment_no_recurring_description))
                                .toString();
                    }
                    break;
                // Same as plan 1 but with the no-payment heading, and the tip colours are left as
                // they were.
                case 2:
                    if (getAccount().getInfo().getServiceLevel() != targetTier) {
                        promptText = pluralsFormatter.format(
                                R.string.yx_payment_upgrade_with_credit_no_pay_description_new,
                                "L",
                                tierName(getAccount().getInfo().getServiceLevel()),
                                "M",
                                String.valueOf(tierData.daysLeft),
                                "T",
                                tierName(targetTier));
                    }
                    if (recurringCheckBox.isChecked()) {
                        int descriptionId = skuByYear.isSelected() ?
                                skuData.isRecurringServicePeriodSkuDiscount(recurringCheckBox.isChecked(), true, selectedPaymentWay()) ?
                                        R.string.yx_payment_recurring_yearly_description :
                                        R.string.yx_payment_recurring_yearly_nodiscount_description
                                : skuData.isRecurringServicePeriodSkuDiscount(recurringCheckBox.isChecked(), false, selectedPaymentWay()) ?
                                        R.string.yx_payment_recurring_monthly_description :
                                        R.string.yx_payment_recurring_monthly_nodiscount_description;
                        promptText = new StringBuilder().append(promptText)
                                .append(pluralsFormatter.format(descriptionId, "N", period, "T", upgradeDate, "P", paymentWayText))
                                .toString();
                    } else {
                        promptText = new StringBuilder().append(promptText)
                                .append(getString(R.string.yx_payment_no_recurring_description))
                                .toString();
                    }
                    break;
                // Credit exists only when creditAmount is present and credited for the WeChat
                // flag; its text is then taken for the same flag.
                case 3:
                    String credit = "";
                    CreditAmount creditAmount = checkedSkuConfig.creditAmount;
                    if (creditAmount != null && creditAmount.isCredited(wechatRadio.isChecked())) {
                        credit = checkedSkuConfig.creditAmount.getCreadit(wechatRadio.isChecked());
                    }

                    // Without credit the prompt is just the recurring or one-time description,
                    // with no heading.
                    if (TextUtils.isEmpty(credit)) {
                        if (recurringCheckBox.isChecked()) {
                            int descriptionId = skuByYear.isSelected() ?
                                    skuData.isRecurringServicePeriodSkuDiscount(recurringCheckBox.isChecked(), true, selectedPaymentWay()) ?
                                            R.string.yx_payment_recurring_yearly_description :
                                            R.string.yx_payment_recurring_yearly_nodiscount_description
                                    : skuData.isRecurringServicePeriodSkuDiscount(recurringCheckBox.isChecked(), false, selectedPaymentWay()) ?
                                            R.string.yx_payment_recurring_monthly_description :
                                            R.string.yx_payment_recurring_monthly_nodiscount_description;
                            promptText = pluralsFormatter.format(descriptionId, "N", period, "T", upgradeDate, "P", paymentWayText);
                        } else {
                            promptText = getString(R.string.yx_payment_no_recurring_description);
                        }
                    } else {
                        SkuRealPrice balanceAmount;
                        if (skuByYear.isSelected()) {
                            if (recurringCheckBox.isChecked()) {
                                balanceAmount = skuData.getRecurringYearSkuRealPrice();
                            } else {
                                balanceAmount = skuData.getOneTimeYearSkuRealPrice();
                            }
                        } else {
                            if (recurringCheckBox.isChecked()) {
                                balanceAmount = skuData.getRecurringMonthSkuRealPrice();
                            } else {
                                balanceAmount = skuData.getOneTimeMonthSkuRealPrice();
                            }
                        }

                        // A missing real price counts as having an amount. Otherwise the price for
                        // the WeChat or Alipay radio must be above 0: an Alipay price of 0 picks
                        // the no-payment wording.
                        boolean hasBalanceAmount = balanceAmount == null
                                || (wechatRadio.isChecked() ? balanceAmount.wxpay : balanceAmount.alipay) > 0;
                        if (hasBalanceAmount) {
                            promptText = pluralsFormatter.format(R.string
                                            .yx_payment_upgrade_with_credit_pay_description,
                                    "M",
                                    String.valueOf(tierData.daysLeft),
                                    "N",
                                    credit,
                                    "L",
                                    tierName(getAccount().getInfo().getServiceLevel()),
                                    "T",
                                    tierName(targetTier));
                        } else {
                            promptText = pluralsFormatter.format(R.string
                                            .yx_payment_upgrade_with_credit_no_pay_description,
                                    "M",
                                    String.valueOf(tierData.daysLeft),
                                    "N",
                                    credit,
                                    "L",
                                    tierName(getAccount().getInfo().getServiceLevel()),
                                    "T",
                                    tierName(targetTier));
                        }
                        // Only auto-renew appends a renewal description; a one-time credit upgrade
                        // keeps just the heading.
                        if (recurringCheckBox.isChecked()) {
                            int descriptionId = skuByYear.isSelected() ?
                                    skuData.isRecurringServicePeriodSkuDiscount(recurringCheckBox.isChecked(), true, selectedPaymentWay()) ?
                                            R.string.yx_payment_upgrade_with_credit_pay_yearly_description :
                                            R.string.yx_payment_upgrade_with_credit_pay_yearly_nodiscount_description
                                    : skuData.isRecurringServicePeriodSkuDiscount(recurringCheckBox.isChecked(), false, selectedPaymentWay()) ?
                                            R.string.yx_payment_upgrade_with_credit_pay_monthly_description :
                                            R.string.yx_payment_upgrade_with_credit_pay_monthly_nodiscount_description;
                            promptText = promptText.concat(pluralsFormatter.format(descriptionId, "N", period, "T", upgradeDate, "P", paymentWayText));
                        }
                    }
                    break;
                // Any other plan value leaves the prompt empty.
                default:
                    break;
            }
        }

        // bindFinalPrice hides the total when the price is 0, so a hidden or empty total means
        // nothing is to be paid and the no-pay tip and confirm label are shown.
        if (finalOrder.getVisibility() == View.GONE || TextUtils.isEmpty(finalOrder.getText())) {
            needPayLayout.setVisibility(View.GONE);
            noPayTip.setVisibility(View.VISIBLE);
            noPayTip.setText(Html.fromHtml(promptText));
            payButton.setText(R.string.yx_confirm_no_payment);
        } else {
            needPayLayout.setVisibility(View.VISIBLE);
            noPayTip.setVisibility(View.GONE);
            finalTip.setText(Html.fromHtml(promptText));
            payButton.setText(R.string.yx_confirm_payment);
        }
        // Runs last because it may move the check from the balance radio to Alipay.
        updateBalanceAvailability();
    }

    /**
     * Shows the discounted per-month price from the incentive for the payment way, otherwise the
     * original price with the per-month suffix. With no incentive and no original price, the view
     * keeps its old text.
     */
    private void bindDiscountedMonthly(IncentiveListModel liveData, String originalPrice, PaymentWay paymentWay, TextView view, boolean isYear) {
        String currentDiscountedPrice = null;
        if (liveData != null) {
            currentDiscountedPrice = liveData.getDiscountedPriceAsMonthly(liveData.findIncentiveModelByPaymentWay(paymentWay));
            if (!TextUtils.isEmpty(currentDiscountedPrice)) {
                view.setText(new StringBuilder().append(currentDiscountedPrice)
                        .append(getString(R.string.suffix_per_month))
                        .toString());
            } else {
                view.setText("");
            }
        }
        if (!TextUtils.isEmpty(originalPrice)) {
            if (TextUtils.isEmpty(currentDiscountedPrice)) {
                view.setText(new StringBuilder().append(originalPrice)
                        .append(getString(R.string.suffix_per_month))
                        .toString());
            }
        }
    }

    /**
     * Shows the total for the selected period in yuan from cents: 19800 becomes "￥198.00" plus the
     * per-year suffix when yearly is selected. A bonus incentive drops the suffix, and a missing
     * or zero price hides the view.
     */
    private void bindFinalPrice(SkuRealPrice realPrice, PaymentWay way, TextView textView) {
        // The incentive is looked up from the current selection, not from realPrice; with none
        // found the view is left untouched.
        IncentiveListModel incentiveListModel = skuData.getIncentiveData(recurringCheckBox.isChecked(), skuByYear.isSelected());
        if (incentiveListModel == null) {
            return;
        }

        boolean isBonusIncentive = incentiveListModel.isIncentiveTypeBonus(incentiveListModel.findIncentiveModelByPaymentWay(way));

        if (realPrice == null || realPrice.getPriceByPaymentWay(way) == 0) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            DecimalFormat decimalFormat = new DecimalFormat("0.00");
            textView.setText(new StringBuilder("￥")
                    .append(decimalFormat.format(1.0f * realPrice.getPriceByPaymentWay(way) / 100))
                    .append(isBonusIncentive ? "" : getString(skuByYear.isSelected() ? R.string
                            .suffix_per_year : R.string.suffix_per_month))
                    .toString());
        }
    }

    /**
     * Shows the promotion name for the payment way as a badge, or hides the badge when there is no
     * name or no incentive data.
     */
    private void bindPromotion(IncentiveListModel liveData, PaymentWay way, TextView textView) {
        if (liveData == null) {
            textView.setVisibility(View.GONE);
            return;
        }
        String promotionName = liveData.getPromotionName(way);
        if (!TextUtils.isEmpty(promotionName)) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(promotionName);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * Enables the balance radio only when the balance in cents covers the selected SKU's
     * balancepay. With a balance of 1500 and a price of 1990 it is disabled, greyed, and a checked
     * balance radio hands its check to Alipay.
     */
    final void updateBalanceAvailability() {
        SkuRealPrice skuRealPrice;
        if (skuByYear.isSelected()) {
            if (recurringCheckBox.isChecked()) {
                skuRealPrice = skuData.getRecurringYearSkuRealPrice();
            } else {
                skuRealPrice = skuData.getOneTimeYearSkuRealPrice();
            }
        } else {
            if (recurringCheckBox.isChecked()) {
                skuRealPrice = skuData.getRecurringMonthSkuRealPrice();
            } else {
                skuRealPrice = skuData.getOneTimeMonthSkuRealPrice();
            }
        }

        if (WalletManager.getInstance().getBalanceInfo().nonITunesBalanceInCents >= skuRealPrice.balancepay) {
            balanceRadio.setEnabled(true);
            balanceText.setTextColor(getResources().getColor(R.color.yxcommon_day_ff333333_7));
            balanceRadio.setTextColor(getResources().getColor(R.color.payment_balance_order));
        } else {
            balanceRadio.setEnabled(false);
            balanceText.setTextColor(Color.parseColor("#BDBDBD"));
            balanceRadio.setTextColor(Color.parseColor("#BDBDBD"));
            if (balanceRadio.isChecked()) {
                alipayRadio.setChecked(true);
            }
        }
    }

    /**
     * Selects the yearly SKU, refreshes prices and logs a cashier event named after the target
     * tier; Premium also clears the activated state of both cards.
     */
    final void selectYearlySku() {
        if (targetTier == ServiceLevel.PREMIUM) {
            skuByYear.setSelected(true);
            skuByYear.setActivated(false);
            skuByMonth.setSelected(false);
            skuByMonth.setActivated(false);
        } else if (targetTier == ServiceLevel.PLUS) {
            skuByYear.setSelected(true);
            skuByMonth.setSelected(false);
        } else if (targetTier == ServiceLevel.PRO) {
            skuByYear.setSelected(true);
            skuByMonth.setSelected(false);
        }
        refreshPriceDisplay();
        String logName = "";
        switch (targetTier) {
            case PLUS:
                logName = "click_pay_plus_annually";
                break;
            case PREMIUM:
                logName = "click_pay_premium_annually";
                break;
            case PRO:
                logName = "click_pay_professional_annually";
                break;
        }
        // Tiers outside the three cases log nothing.
        if (!TextUtils.isEmpty(logName)) {
            PaymentTracker.trackCashierEvent(logName, offerCode);
        }
    }

    /**
     * Closes the order-query dialog, refreshes the membership and shows the success dialog; only
     * when that dialog is closed does the activity return RESULT_OK and finish.
     */
    @Override
    public void onPaid(Order orderWithPayInfo) {
        betterRemoveDialog(2);
        MembershipManager.getInstance().refreshMembership(MembershipType.MATERIAL_VIP);
        Tracker.trackEvent("upgrade_peanuts", "upgrade_success_peanuts", "", null);

        CommonPayResultDialog.showSuccessDialog(getSupportFragmentManager(), new PayStatusDialogInfo.Builder().build(), new kotlin.jvm.functions.Function0<kotlin.Unit>() {
            @Override
            public kotlin.Unit invoke() {
                Intent intent = new Intent();
                intent.putExtra("PAYMENT_STATE", paymentStateSuccess);
                setResult(RESULT_OK, intent);
                finish();
                return kotlin.Unit.INSTANCE;
            }
        });
    }

    /**
     * Keeps the order-query dialog open across retries and ends with the failure dialog.
     */
    @Override
    public void onUnpaid() {
        // Query the order again once per second, up to 10 times
        if (retryCount < 10) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    PaymentManager.getInstance().queryOrderWithOffer(offerCode);
                    retryCount++;
                }
            }, 1000);
        } else {
            // Resetting here lets a later payment on this screen start counting from zero again.
            retryCount = 0;
            betterRemoveDialog(2);
            PayStatusDialogInfo.Builder builder = new PayStatusDialogInfo.Builder();
            builder.withPageTitle(getString(R.string.upgrade_account));
            builder.withTitle(getString(R.string.yx_payment_failed));
            builder.withDesc(getString(R.string.yx_payment_failed));
            builder.withNotice(getString(R.string.please_try_again_later));
            PayStatusDialogInfo failureDialogInfo = builder.build();

            CommonPayResultDialog.showFailureDialog(getSupportFragmentManager(), failureDialogInfo, null);
        }
    }

    /**
     * Stops at once when the helper reports that the message was handled as a missing payment app;
     * otherwise closes dialog 2 and shows the failure dialog.
     */
    @Override
    public void onFailed(String message) {
        if (PaymentFlowUtils.showPayAppMissingToast(message)) {
            return;
        }

        betterRemoveDialog(2);
        PayStatusDialogInfo.Builder builder = new PayStatusDialogInfo.Builder();
        builder.withPageTitle(getString(R.string.upgrade_account));
        builder.withTitle(getString(R.string.yx_payment_failed));
        builder.withDesc(getString(R.string.yx_payment_failed));
        builder.withNotice(getString(R.string.please_try_again_later));
        PayStatusDialogInfo failureDialogInfo = builder.build();

        CommonPayResultDialog.showFailureDialog(getSupportFragmentManager(), failureDialogInfo, null);
    }

    /**
     * Binds views and listeners, shows loading dialog 1 and fires the membership request whose
     * callback fills the SKU and tier data. The activity registers as the payment listener last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.res_pack_payment_layout);
        initToolbar();

        errorViewStub = (ViewStub) findViewById(R.id.payment_error_view_stub);
        unsupportedViewStub = (ViewStub) findViewById(R.id.payment_unsupported_view_stub);
        skuByYear = findViewById(R.id.sku_by_year);
        skuByYearLayout = findViewById(R.id.sku_by_year_layout);
        needPayLayout = findViewById(R.id.payment_need_pay_layout);
        // The yearly SKU is selected from the start, so the first refresh shows yearly prices.
        skuByYear.setSelected(true);
        skuByMonth = findViewById(R.id.sku_by_month);
        skuByMonthLayout = findViewById(R.id.sku_by_month_layout);
        skuByYear.setOnClickListener(this);
        skuByMonth.setOnClickListener(this);

        skuByMonth.setBackgroundResource(R.drawable.res_pack_payment_price_selection_selector);
        skuByYear.setBackgroundResource(R.drawable.res_pack_payment_price_selection_selector);
        yearMonthlyPrice = findViewById(R.id.monthly_price_year);
        yearPeriodCount = findViewById(R.id.month_number_year);
        monthMonthlyPrice = findViewById(R.id.monthly_price_month);
        monthPeriodCount = findViewById(R.id.month_number_month);
        finalOrder = findViewById(R.id.payment_final_order);
        finalOrderExplain = findViewById(R.id.payment_final_order_explain);
        payButton = findViewById(R.id.payment_button);
        payButton.setOnClickListener(this);

        yearDiscount = findViewById(R.id.payment_year_discount);
        monthDiscount = findViewById(R.id.payment_month_discount);
        finalTip = findViewById(R.id.payment_final_tip);
        noPayTip = findViewById(R.id.payment_no_need_pay_tip);
        recurringCheckBox = findViewById(R.id.payment_recurring_checkbox);
        recurringCheckBox.setOnCheckedChangeListener(new AutoRenewCheckListener(this));

        yearMonthlyPrice.setTextColor(getResources().getColor(R.color.payment_pro_text_color));
        yearPeriodCount.setTextColor(getResources().getColor(R.color.payment_pro_text_color));
        monthMonthlyPrice.setTextColor(getResources().getColor(R.color.payment_pro_text_color));
        monthPeriodCount.setTextColor(getResources().getColor(R.color.payment_pro_text_color));
        finalOrder.setTextColor(getResources().getColor(R.color.color_sku_bg_peanut));
        finalOrderExplain.setTextColor(getResources().getColor(R.color.color_sku_bg_peanut));
        payButton.setBackgroundColor(Color.parseColor("#FF4E28"));
        payButton.setTextColor(getResources().getColor(R.color.white));

        findViewById(R.id.payment_recurring_agreement).setOnClickListener(this);

        alipayRadio = findViewById(R.id.payment_cb_alipay);
        alipayRadio.setOnCheckedChangeListener(new PlusCheckListener(this));

        wechatRadio = findViewById(R.id.payment_cb_wechat);
        // The WeChat radio is hidden, so on this screen the user can choose only Alipay or
        // balance.
        wechatRadio.setVisibility(View.GONE);

        balanceRadio = findViewById(R.id.payment_cb_balance);
        balanceRadio.setVisibility(View.VISIBLE);
        balanceRadio.setOnCheckedChangeListener(new TierCheckListener(this));
        balanceText = findViewById(R.id.balance);
        balanceText.setVisibility(View.VISIBLE);
        // The balance label is filled only when a formatted balance and balance info both exist;
        // otherwise it keeps its layout text.
        if (!TextUtils.isEmpty(WalletManager.getInstance().getFormattedBalance()) && WalletManager.getInstance().getBalanceInfo() != null) {
            balanceText.setText(WalletManager.getInstance().getFormattedBalance() + " " + getString(R.string.ever_coin));
        }
        balanceCost = findViewById(R.id.balance_cost);
        balanceDesc = findViewById(R.id.balance_desc);

        // Dialog 1 stays up while the request runs; cancelling it finishes the activity.
        betterShowDialog(1);
        String auth = AccountUtils.accountManager().getAccount().getInfo().getAuthToken();
        String promoCode = getIntent().getStringExtra("PROMO_CODE");
        offerCode = getIntent().getStringExtra("OFFER_CODE");

        LoadMaterialMembershipDataRequest financeData = new LoadMaterialMembershipDataRequest();
        financeData.clientType = ClientType.ANDROID;
        ApiRequest api = AppEventBusHolder.getInstance().newRequest();
        // The account's auth token goes in a header; client type and platform are sent as
        // parameters.
        api.addHeader("auth", auth);
        api.addParam("clientType", "ANDRIOD");
        api.addParam("platform", "PLATFORM_UN_ITUNES");
        // The promo code is optional and sent only when the PROMO_CODE extra is present and not
        // empty.
        if (!TextUtils.isEmpty(promoCode)) {
            api.addParam("promoCode", promoCode);
        }
        // The endpoint is built on the account's own service URL.
        String orderHost = getAccount().getInfo().getServiceUrl();
        api.url(orderHost + "/third/wallet/balances/v1/membership");
        api.execute(new PeanutsInfoCallback(this));

        PaymentManager.getInstance().setListener(this);

        Tracker.trackEvent("upgrade_peanuts", "saw_tierselection_peanuts", "", null);
    }

    /**
     * Dialog 1 is the loading dialog, and cancelling it closes the screen; dialog 2 is the
     * order-query dialog, and cancelling it only dismisses it.
     */
    @Override
    protected Dialog onCreateDialog(int dialogId) {
        switch (dialogId) {
            case 1: {
                ProgressDialog dialog = new ProgressDialog(this);
                dialog.setMessage(getString(R.string.loading));
                dialog.setIndeterminate(true);
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                });
                return dialog;
            }

            case 2:
                ProgressDialog dialog = new ProgressDialog(this);
                dialog.setMessage(getString(R.string.order_query_tip));
                dialog.setIndeterminate(true);
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(false);
                return dialog;
        }

        return super.onCreateDialog(dialogId);
    }

    /**
     * Handles the period cards, the pay button and the agreement link.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Mirrors selectYearlySku for the monthly card, then refreshes the balance cost as
            // well.
            case R.id.sku_by_month:
                if (targetTier == ServiceLevel.PREMIUM) {
                    skuByMonth.setSelected(true);
                    skuByMonth.setActivated(false);
                    skuByYear.setSelected(false);
                    skuByYear.setActivated(false);
                } else if (targetTier == ServiceLevel.PLUS) {
                    skuByMonth.setSelected(true);
                    skuByYear.setSelected(false);
                } else if (targetTier == ServiceLevel.PRO) {
                    skuByMonth.setSelected(true);
                    skuByYear.setSelected(false);
                }
                refreshPriceDisplay();
                String logName = "";
                switch (targetTier) {
                    case PLUS:
                        logName = "click_pay_plus_monthly";
                        break;
                    case PREMIUM:
                        logName = "click_pay_premium_monthly";
                        break;
                    case PRO:
                        logName = "click_pay_professional_monthly";
                        break;
                }
                if (!TextUtils.isEmpty(logName)) {
                    PaymentTracker.trackCashierEvent(logName, offerCode);
                }
                updateBalanceCost();
                break;
            case R.id.sku_by_year:
                selectYearlySku();
                updateBalanceCost();
                break;
            // Shows the order-query dialog, then creates an order for the SKU code of the current
            // period and mode with the offer and redemption codes; PeanutsOrderListener takes the
            // result.
            case R.id.payment_button:
                betterShowDialog(2);
                PaymentManager.getInstance().createOrder(skuData.getSkuCode(recurringCheckBox.isChecked(), skuByYear.isSelected()), offerCode, tierData.redemptionCode, null, null, new PeanutsOrderListener(this));
                break;
            // Opens the commercial terms page in a browser.
            case R.id.payment_recurring_agreement:
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.notes.example/legal/commercial_terms.php"));
                startActivity(intent);
                break;
        }
    }

    /**
     * Sets the title and back arrow and tints the navigation icon white; the arrow goes through
     * onBackPressed.
     */
    @Override
    protected void initToolbar() {
        Toolbar toolbar = findViewById(R.id.payment_toolbar);
        TextView textView = findViewById(R.id.payment_toolbar_title);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_back_green));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        toolbar.setBackgroundColor(Color.parseColor("#FF4E28"));
        textView.setTextColor(getResources().getColor(R.color.white));
        textView.setText(R.string.res_pack);
        final Drawable drawable = toolbar.getNavigationIcon();
        ColorUtil.tintDrawable(drawable, getResources().getColor(R.color.white));
        toolbar.setNavigationIcon(drawable);
    }

    /**
     * Sets the checkbox text from descriptionResId.
     */
    public void updateRecurringLabel() {
        final String description = getResources().getString(descriptionResId);
        recurringCheckBox.setText(description);
    }

    /**
     * Clears the listener so the shared PaymentManager no longer calls back into this finished
     * activity.
     */
    @Override
    protected void onDestroy() {
        PaymentManager.getInstance().setListener(null);
        super.onDestroy();
    }

    /**
     * A cancelled result for request 1006 re-queries the order. Request 1 with RESULT_OK pays the
     * ORDER_NUMBER it returns; any other result for request 1 only closes dialog 2.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_CANCELED && requestCode == 1006) {
            PaymentManager.getInstance().queryOrderWithOffer(offerCode);
        } else if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                payOrder(data.getStringExtra("ORDER_NUMBER"));
            } else {
                betterRemoveDialog(2);
            }
        }
    }

    /**
     * Closes the order-query dialog and shows a long toast saying the payment was cancelled.
     */
    @Override
    public void onCancel() {
        betterRemoveDialog(2);
        ToastUtils.makeText(R.string.yx_payment_cancelled, Toast.LENGTH_LONG).show();
    }
}
