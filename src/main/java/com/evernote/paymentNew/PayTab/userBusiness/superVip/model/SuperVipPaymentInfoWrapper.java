/*
 * Payment info for the super-VIP tier, built from two public fields the caller assigns before use:
 * a SKU list model whose master entry is the target SKU, and the tier data. It decides whether the
 * purchase is supported and whether recurring is enabled, and builds the final-order price formula
 * and tips text. Both texts switch on tierData.creditPlan when the inherited credit-plan check
 * applies; otherwise they take branch 3, which delegates to BasePaymentInfo. A discount string
 * counts only when it parses to a value strictly between 0 and 10, and it is shown as a percent by
 * multiplying by ten, so "8.5" becomes "85%".
 */
package com.evernote.paymentNew.PayTab.userBusiness.superVip.model;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Keep;

import app.component.ComponentResolver;
import app.image.ServiceLevel;

import com.evernote.Evernote;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.payment.NewPaymentFragment;
import com.evernote.payment.PaymentUtil;
import com.evernote.paymentNew.PayTab.base.model.BasePaymentInfo;
import com.evernote.paymentNew.PayTab.base.model.PaymentHelper;
import com.evernote.ui.new_tier.IncentiveListModel;
import com.evernote.ui.new_tier.IncentiveModel;
import com.evernote.ui.new_tier.PaymentWay;
import com.evernote.ui.new_tier.ServiceLevelSkuData;
import com.evernote.ui.new_tier.ServiceLevelSkuListModel;
import com.evernote.ui.new_tier.ServicePeriodSkuData;
import com.evernote.ui.new_tier.TierData;
import com.evernote.util.AccountUtils;
import com.evernote.util.LocaleUtil;
import com.obnevio.R;

import java.math.BigDecimal;

@Keep
public class SuperVipPaymentInfoWrapper extends BasePaymentInfo {
    /**
     * No redemption code exists for this tier, so callers always get null.
     */
    @Override
    public String redemptionCode() {
        return null;
    }

    /**
     * Only the master entry is read. If this is null, targetSkuData throws a NullPointerException,
     * and so does every method that relies on it without its own check.
     */
    public ServiceLevelSkuListModel skuData;
    /**
     * Supplies the payment type, days left and credit plan. daysLeft, isITunesPay and the
     * credit-plan switches read it directly, so it has to be assigned before they run.
     */
    public TierData tierData;

    /**
     * Every null along the chain returns false instead of throwing. A payment type starting with
     * "ITUNES" is refused, just as a missing one is.
     */
    @Override
    public boolean isSupport() {
        if (skuData == null || skuData.master == null || !skuData.master.selectable || tierData == null) return false;
        if (tierData.currentPaymentType == null || tierData.currentPaymentType.startsWith("ITUNES")) return false;
        return true;
    }

    /**
     * One message covers every reason isSupport can fail.
     */
    @Override
    public String unSupportText() {
        return Evernote.getAppContext().getString(R.string.super_vip_payment_unsupport_text);
    }

    @Override
    public ServiceLevelSkuData targetSkuData() {
        return skuData.master;
    }

    /**
     * This tier reports no current pay type and never counts as currently recurring.
     */
    @Override
    public String currentPayType() {
        return null;
    }

    @Override
    public boolean isCurrentRecurring() {
        return false;
    }

    @Override
    public int daysLeft() {
        return tierData.daysLeft;
    }

    /**
     * The pro banner is always hidden for this tier, and its content, promo text and deep link are
     * all null.
     */
    @Override
    public boolean isProBannerVisible() {
        return false;
    }

    @Override
    public String proBannerContent() {
        return null;
    }

    @Override
    public String proBannerPromoContent() {
        return null;
    }

    @Override
    public String proBannerDeepLink() {
        return null;
    }

    /**
     * Both flags are ignored. When the recurring config is enabled the check starts off. Otherwise
     * it starts on if the master SKU has any recurring month or year SKU enabled.
     */
    @Override
    public boolean isRecurringCheckOn(boolean isYearly, boolean isRecurring) {
        if (NewPaymentFragment.isRecurringConfigEnabled())
            return false;
        return targetSkuData().isRecurringMonthSkuEnable() || targetSkuData().isRecurringYearSkuEnable();
    }

    /**
     * Both flags are ignored. If the recurring config is disabled and some recurring SKU exists,
     * the result is whether a one-time month or year SKU also exists. In every other case it is
     * whether any recurring SKU exists.
     */
    @Override
    public boolean isRecurringEnable(boolean isYearly, boolean isRecurring) {
        if (!NewPaymentFragment.isRecurringConfigEnabled()
                && (targetSkuData().isRecurringMonthSkuEnable() || targetSkuData().isRecurringYearSkuEnable())) {
            return targetSkuData().isOneTimeMonthSkuEnable() || targetSkuData().isOneTimeYearSkuEnable();
        } else {
            return targetSkuData().isRecurringMonthSkuEnable() || targetSkuData().isRecurringYearSkuEnable();
        }
    }

    /**
     * Needs tierData and its currentPaymentType to be non-null, whereas isSupport checks both.
     */
    @Override
    public boolean isITunesPay() {
        return tierData.currentPaymentType.startsWith("ITUNES");
    }

    /**
     * Looks up the period SKU for the recurring and yearly flags. It returns false when there is
     * no target SKU or no matching period SKU.
     */
    public boolean isQuarterSku(boolean isYearly, boolean isRecurring) {
        ServiceLevelSkuData skuData = targetSkuData();
        if (skuData != null) {
            ServicePeriodSkuData servicePeriodSkuData = skuData.getServicePeriodSku(isRecurring, isYearly);
            if (servicePeriodSkuData != null) {
                return servicePeriodSkuData.isQuarterlySku();
            }
        }
        return false;
    }

    /**
     * Decides visibility in three stages: an incentive check for accounts above PLUS, then the
     * credit-plan short cut, then a discount-range test. The base class makes the final call when
     * a discount is valid.
     */
    @Override
    public boolean isFinalOrderExplainVisible(boolean isYearly, boolean isRecurring, PaymentWay paymentWay) {
        // The incentive is taken from the year or month SKU, recurring or one-time, according to
        // the two flags. A negative percentSaved for the chosen payment way hides the explanation
        // at once.
        int levelValue = AccountUtils.accountManager().getAccount().getAccountInfo().getServiceLevel().getValue();
        if (levelValue > ServiceLevel.PLUS.getValue()) {
            IncentiveListModel incentiveListModel = null;
            if (isYearly) {
                ServiceLevelSkuData skuData = targetSkuData();
                if (isRecurring) {
                    incentiveListModel = skuData.getRecurringYearSkuIncentiveData();
                } else {
                    incentiveListModel = skuData.getOneTimeYearSkuIncentiveData();
                }
            } else {
                ServiceLevelSkuData skuData = targetSkuData();
                if (isRecurring) {
                    incentiveListModel = skuData.getRecurringMonthSkuIncentiveData();
                } else {
                    incentiveListModel = skuData.getOneTimeMonthSkuIncentiveData();
                }
            }
            // With no matching incentive model, percentSaved is null. parseInt then throws, the
            // exception is printed and evaluation moves on to the credit-plan test.
            if (incentiveListModel != null) {
                IncentiveModel incentiveModel = incentiveListModel.findIncentiveModelByPaymentWay(paymentWay);
                String percentSaved = incentiveModel == null ? null : incentiveModel.percentSaved;
                try {
                    int percent = Integer.parseInt(percentSaved);
                    if (percent < 0) return false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // If no credit plan applies, or creditPlan is 3, the explanation is shown. For example,
        // creditPlan 3 returns true before any discount text is parsed.
        boolean useCreditPlan = isUseCreditPlan(isYearly, isQuarterSku(isYearly, isRecurring));
        if (!useCreditPlan || tierData.creditPlan == 3) {
            return true;
        }

        // The official discount is valid only strictly inside (0, 10). "9.5" passes, while "10",
        // "0" or unparsable text, which leaves 0, fails.
        boolean isDiscountValid = false;
        String discountText = discountedValue(isYearly, isRecurring, paymentWay);
        if (!TextUtils.isEmpty(discountText)) {
            float discounted = 0;
            try {
                discounted = Float.parseFloat(discountText);
            } catch (NumberFormatException e) {
            }
            isDiscountValid = !(discounted <= 0) && !(10 <= discounted);
        }
        // The credit-amount discount is tried only when the official one is invalid, using the
        // same open range.
        if (!isDiscountValid) {
            String creditDiscountText = creditAmountDiscountedValue(isYearly, isRecurring, paymentWay);
            float creditDiscounted = 0;
            try {
                creditDiscounted = Float.parseFloat(creditDiscountText);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            isDiscountValid = 0 < creditDiscounted && creditDiscounted < 10;
        }
        if (!isDiscountValid) {
            return false;
        }

        // With a valid discount, the base class's final-order payment visibility decides the
        // result.
        return super.isFinalOrderPaymentVisible(isYearly, isRecurring, paymentWay);
    }

    /**
     * Builds the parenthesised price formula. The credit plan picks the branch, branch 3 is used
     * when no credit plan applies, and any other creditPlan value leaves the result empty.
     */
    @Override
    public String finalOrderExplain(boolean isYearly, boolean isRecurring, PaymentWay paymentWay, String payPrice, String paymentNextTimeAmount, String remainingAmount) {
        String finalExplain = "";
        String displayCreditDiscount = discountedValue(isYearly, isRecurring, paymentWay);

        boolean isUseCreditPlan = isUseCreditPlan(isYearly, isQuarterSku(isYearly, isRecurring));
        switch (isUseCreditPlan ? tierData.creditPlan : 3) {
            case 1:
                // Starts from the days-left explanation and appends the official discount as a
                // percent when it parses below 10. For example, "8.5" appends " * 85%".
                finalExplain = Evernote.getAppContext().getString(R.string.yx_payment_final_price_explanation, daysLeft());
                if (!TextUtils.isEmpty(displayCreditDiscount)) {
                    // The fallback of 10 means unparsable text appends nothing, because only
                    // values below 10 are appended.
                    float creditDiscount = 10f;
                    try {
                        creditDiscount = Float.parseFloat(displayCreditDiscount);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    if (creditDiscount < 10f) {
                        // Going through String.valueOf and stripTrailingZeros turns 8.5f * 10,
                        // printed as "85.0", into "85". toPlainString keeps 90 as "90" rather than
                        // an exponent form.
                        BigDecimal discountNumber = new BigDecimal(String.valueOf(Float.parseFloat(displayCreditDiscount) * 10)).stripTrailingZeros();
                        displayCreditDiscount = discountNumber.toPlainString();
                        finalExplain += " * " + displayCreditDiscount + "%";
                    }
                }
                break;
            // Parses the official and credit-amount discounts, each falling back to 0, so empty or
            // unparsable text counts as no discount.
            case 2: {
                float official = 0;
                if (!TextUtils.isEmpty(displayCreditDiscount)) {
                    try {
                        official = Float.parseFloat(displayCreditDiscount);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                float credit = 0;
                String displayCreditAmountDiscount = creditAmountDiscountedValue(isYearly, isRecurring, paymentWay);
                if (!TextUtils.isEmpty(displayCreditAmountDiscount)) {
                    try {
                        credit = Float.parseFloat(displayCreditAmountDiscount);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                // When AccountUtils.accountManager().getAccount().getAccountInfo().isSuperVip() is true, the credit-amount factor is left out of the formula.
                boolean disableCreditAmount = AccountUtils.accountManager().getAccount().getAccountInfo().isSuperVip();
                // Each factor is valid only strictly between 0 and 10. When neither is valid, the
                // result stays an empty string.
                boolean isOfficialDiscountValid = 0 < official && official < 10;
                boolean isCreditDiscountValid = 0 < credit && credit < 10;

                // Example: payPrice "100", official 8.5 and credit 9 give "(100 * 85% * 90%)". For
                // a super-VIP account the credit factor is dropped, giving "(100 * 85%)".
                if (isOfficialDiscountValid && isCreditDiscountValid) {
                    BigDecimal discountNumber = new BigDecimal(String.valueOf(official * 10)).stripTrailingZeros();
                    displayCreditDiscount = discountNumber.toPlainString();
                    if (disableCreditAmount) {
                        finalExplain = "(" + payPrice + " * " + displayCreditDiscount + "%)";
                    } else {
                        BigDecimal creditNumber = new BigDecimal(String.valueOf(credit * 10)).stripTrailingZeros();
                        String displayCreditAmountDiscountFinal = creditNumber.toPlainString();
                        finalExplain = "(" + payPrice + " * " + displayCreditDiscount + "% * " + displayCreditAmountDiscountFinal + "%)";
                    }
                } else if (isOfficialDiscountValid) {
                    BigDecimal discountNumber = new BigDecimal(String.valueOf(official * 10)).stripTrailingZeros();
                    displayCreditDiscount = discountNumber.toPlainString();
                    finalExplain = "(" + payPrice + " * " + displayCreditDiscount + "%)";
                } else if (isCreditDiscountValid) {
                    if (disableCreditAmount) {
                        finalExplain = "(" + payPrice + ")";
                    } else {
                        BigDecimal discountNumber = new BigDecimal(String.valueOf(credit * 10)).stripTrailingZeros();
                        displayCreditDiscount = discountNumber.toPlainString();
                        finalExplain = "(" + payPrice + " * " + displayCreditDiscount + "%)";
                    }
                }
            }
            break;
            // Branch 3 hands every argument to the base class unchanged.
            case 3: {
                finalExplain = super.finalOrderExplain(isYearly, isRecurring, paymentWay,
                        payPrice, paymentNextTimeAmount, remainingAmount);
            }
            break;
            default:
                break;
        }
        return finalExplain;
    }

    /**
     * Builds the renewal and upgrade tips text. It returns "" when there is no target SKU or no
     * period SKU for the flags. Several placeholder constants share a letter (M, N and T), so the
     * constant passed only names the value meant for that slot in the chosen resource.
     */
    @Override
    public String finalOrderTips(boolean isYearly, boolean isRecurring, PaymentWay paymentWay) {
        final String DAYS_LEFT_COUNT = "M";
        final String MONTHLY_NUM = "M";
        final String RENEWAL_AMOUNT = "N";
        final String RENEWAL_DATE = "T";
        final String PLAN_NAME = "T";
        final String CURRENT_USER_LEVEL = "L";
        final String USER_STATUS = "D";
        final String ANNUAL_NUM = "N";
        final String PAYMENT_METHOD = "P";
        final String X_NUM = "X";
        // The plural formatter comes from the component resolver for the app context and fills the
        // lettered placeholders.
        PluralFormatter pluralFormatter = ComponentResolver.INSTANCE.getFromContext(Evernote.getAppContext(), PluralFormatterProvider.class).getFormatter();
        boolean disableCreditAmount = AccountUtils.accountManager().getAccount().getAccountInfo().isSuperVip();
        ServiceLevel levelType = PaymentHelper.getAccountLevel();
        Context context = Evernote.getAppContext();
        ServiceLevelSkuData targetData = targetSkuData();
        // Both locals hold the same target SKU, so the null check on this one also guards
        // targetData.
        ServiceLevelSkuData skuData = targetSkuData();
        if (skuData == null) return "";
        ServicePeriodSkuData servicePeriodSkuData = targetData.getServicePeriodSku(isRecurring, isYearly);
        if (servicePeriodSkuData == null) return "";

        boolean isQuarterSku = servicePeriodSkuData.isQuarterlySku();
        // The renewal date is picked for the period SKU and payment way, then formatted with the
        // app resources.
        String renewalDateText = targetData.getProperRenewalDate(servicePeriodSkuData, paymentWay);
        renewalDateText = PaymentUtil.formatRenewalDate(renewalDateText, context.getResources());
        String renewalAmount = targetData.getServicePeriodSku(isRecurring, isYearly).getRenewalAmount();
        // Any payment way other than WX_PAY gets the yx_alipay_payment_way label.
        int payType = paymentWay == PaymentWay.WX_PAY ? R.string.yx_wechat_payment_way : R.string.yx_alipay_payment_way;
        String payMethod = context.getString(payType);
        // rebate switches to the v2 recurring resources. Those take a discount mark, percent
        // saved, renewal amount, date, method and X text, while the plain ones take amount, date,
        // method and X text.
        boolean rebate = servicePeriodSkuData.getRenewalWithDiscount();
        String discountText = context.getString(R.string.yx_payment_renewal_price_tips_mark_red_1);
        // The X text stays empty unless all-channel payment is open.
        String xText = PaymentUtil.isAllChannelPaymentOpen() ? context.getString(R.string.yx_payment_renewal_x) : "";
        IncentiveListModel incentiveListModel = servicePeriodSkuData.incentive;
        String percentSaved = "";
        // Chinese locales show the incentive's discountedValue and other locales its percentSaved.
        // A null becomes "", so the formatter gets an empty string instead of null.
        if (incentiveListModel != null) {
            IncentiveModel incentiveModel = incentiveListModel.findIncentiveModelByPaymentWay(paymentWay);
            if (null != incentiveModel) {
                if (LocaleUtil.isChineseLocale(context.getResources().getConfiguration().locale)) {
                    percentSaved = incentiveModel.discountedValue;
                } else {
                    percentSaved = incentiveModel.percentSaved;
                }
                if (percentSaved == null) {
                    percentSaved = "";
                }
            }
        }
        int recurringYearlyResId = R.string.yx_payment_recurring_yearly_description;
        int recurringMonthlyResId = R.string.yx_payment_recurring_monthly_description;
        if (rebate) {
            recurringYearlyResId = R.string.yx_payment_recurring_yearly_description_v2;
            recurringMonthlyResId = R.string.yx_payment_recurring_monthly_description_v2;
        }
        String strDescription = "";
        boolean useCreditPlan = isUseCreditPlan(isYearly, isQuarterSku);
        // Branch selection matches finalOrderExplain: creditPlan applies only when the credit-plan
        // check passes, and branch 3 is used otherwise.
        switch (useCreditPlan ? tierData.creditPlan : 3) {
            case 1: {
                // The credit-upgrade sentence comes first unless AccountUtils.accountManager().getAccount().getAccountInfo().isSuperVip() is true. The recurring or
                // one-time text is appended after it.
                if (!disableCreditAmount) {
                    strDescription = pluralFormatter.format(R.string.yx_payment_upgrade_svip_with_credit_pay_description_new,
                            CURRENT_USER_LEVEL, getCurrentUserLevel(levelType),
                            DAYS_LEFT_COUNT, String.valueOf(daysLeft()),
                            PLAN_NAME, getCurrentUserLevel(levelType));
                }
                // recurringYearlyResId ends up holding whichever recurring resource applies,
                // monthly included. A no-discount variant replaces it when the SKU has no
                // recurring discount for this payment way. Otherwise the yearly id is kept, or the
                // monthly id (plain or v2) is copied in.
                if (isRecurring) {
                    if (isYearly) {
                        if (!targetData.isRecurringServicePeriodSkuDiscount(isRecurring, true, paymentWay)) {
                            recurringYearlyResId = R.string.yx_payment_recurring_yearly_nodiscount_description;
                        }
                    } else {
                        if (!targetData.isRecurringServicePeriodSkuDiscount(isRecurring, false, paymentWay)) {
                            recurringYearlyResId = R.string.yx_payment_recurring_monthly_nodiscount_description;
                        } else {
                            recurringYearlyResId = recurringMonthlyResId;
                        }
                    }
                    // The v2 resource is formatted from its string and the plain one by resource
                    // id. Either result is appended after the credit sentence, which is empty for
                    // super-VIP accounts.
                    if (rebate) {
                        strDescription = new StringBuilder().append(strDescription)
                                .append(pluralFormatter.format(context.getString(recurringYearlyResId),
                                        MONTHLY_NUM, discountText,
                                        USER_STATUS, percentSaved,
                                        ANNUAL_NUM, renewalAmount,
                                        RENEWAL_DATE, renewalDateText,
                                        PAYMENT_METHOD, payMethod,
                                        X_NUM, xText)).toString();
                    } else {
                        strDescription = new StringBuilder().append(strDescription)
                                .append(pluralFormatter.format(recurringYearlyResId,
                                        RENEWAL_AMOUNT, renewalAmount,
                                        RENEWAL_DATE, renewalDateText,
                                        PAYMENT_METHOD, payMethod,
                                        X_NUM, xText)).toString();
                    }
                } else {
                    // A one-time purchase appends the fixed no-recurring sentence instead.
                    strDescription = new StringBuilder().append(strDescription)
                            .append(context.getString(R.string.yx_payment_no_recurring_description)).toString();
                }
            }
            break;
            // Same as case 1 except that the credit sentence uses the no-pay resource and names
            // the master plan instead of repeating the current level.
            case 2: {
                if (!disableCreditAmount) {
                    strDescription = pluralFormatter.format(R.string.yx_payment_upgrade_with_credit_no_pay_description_new,
                            CURRENT_USER_LEVEL, getCurrentUserLevel(levelType),
                            DAYS_LEFT_COUNT, String.valueOf(daysLeft()),
                            PLAN_NAME, Evernote.getAppContext().getString(R.string.master));
                }
                if (isRecurring) {
                    if (isYearly) {
                        if (!targetData.isRecurringServicePeriodSkuDiscount(isRecurring, true, paymentWay)) {
                            recurringYearlyResId = R.string.yx_payment_recurring_yearly_nodiscount_description;
                        }
                    } else {
                        if (!targetData.isRecurringServicePeriodSkuDiscount(isRecurring, false, paymentWay)) {
                            recurringYearlyResId = R.string.yx_payment_recurring_monthly_nodiscount_description;
                        } else {
                            recurringYearlyResId = recurringMonthlyResId;
                        }
                    }
                    if (rebate) {
                        strDescription = new StringBuilder().append(strDescription)
                                .append(pluralFormatter.format(context.getString(recurringYearlyResId),
                                        MONTHLY_NUM, discountText,
                                        USER_STATUS, percentSaved,
                                        ANNUAL_NUM, renewalAmount,
                                        RENEWAL_DATE, renewalDateText,
                                        PAYMENT_METHOD, payMethod,
                                        X_NUM, xText)).toString();
                    } else {
                        strDescription = new StringBuilder().append(strDescription)
                                .append(pluralFormatter.format(recurringYearlyResId,
                                        RENEWAL_AMOUNT, renewalAmount,
                                        RENEWAL_DATE, renewalDateText,
                                        PAYMENT_METHOD, payMethod,
                                        X_NUM, xText)).toString();
                    }
                } else {
                    strDescription = new StringBuilder().append(strDescription)
                            .append(context.getString(R.string.yx_payment_no_recurring_description)).toString();
                }
            }
            break;
            case 3: {
                // Branch 3 uses the base class tips unchanged.
                strDescription = super.finalOrderTips(isYearly, isRecurring, paymentWay);
            }
            break;
            // Any other creditPlan value yields an empty string.
            default:
                break;
        }

        return strDescription;
    }

    /**
     * Marks the master SKU with cashier type 4. It has an effect only once skuData is assigned,
     * and it does nothing when skuData or its master is null.
     */
    public void initCashierType() {
        if (skuData == null) {
            return;
        }
        if (skuData.master != null) {
            skuData.master.cashierType = 4;
        }
    }
}
