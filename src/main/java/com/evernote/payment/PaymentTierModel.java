/*
 * Builds the price, discount and description texts a PaymentFragment shows for one tier (plus or
 * premium) from the server's payment JSON. The constructor picks the tier's four SKUs (one-time
 * and recurring, yearly and monthly), decides which payment types stay allowed and which incentive
 * table applies, then calls updatePrices. After setYearly, setMode, useAlipayIncentive or
 * useWechatIncentive, the order that keeps results consistent is updatePrices, then
 * updateDiscounts, then updateDescription. updateDiscounts overrides prices and sets the discount
 * flags, and updateDescription reads those flags. The last two push results to the fragment
 * through updateDiscountTexts and updateTipViews.
 */
package com.evernote.payment;

import android.text.TextUtils;

import com.evernote.Evernote;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.util.LocaleUtil;
import com.obnevio.R;

import app.component.ComponentResolver;
import app.image.ServiceLevel;
import logging2.Logger2;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class PaymentTierModel {

    public String yearlyCreditAmount;
    public String monthlyCreditAmount;
    public String yearlyOriginalPrice;
    public String monthlyOriginalPrice;
    public String description;
    public String priceAsMonthly;
    public String monthlyDiscountText;
    public String monthlyPrice;
    public String yearlyRenewalDate;
    public String yearlyDiscountText;
    public String monthlyRenewalDate;
    /**
     * Price left after credit and incentive overrides, written as a currency symbol plus a number;
     * hasPositiveCredit parses it from the second character on.
     */
    String yearlyDisplayPrice;
    String monthlyDisplayPrice;
    PluralFormatter formatter;
    ServiceLevel tier;
    JSONObject rawData;
    PaymentFragment fragment;
    public int incentivePriority;
    boolean isAlipayRecurring;
    Logger2 logger = Logger2.forClass(PaymentTierModel.class);
    /**
     * True selects the recurring SKU pair in updatePrices, updateDiscounts and getActiveSkuCode;
     * false selects the one-time pair.
     */
    private boolean yearlySelected;
    private boolean alipaySupported;
    private boolean generalPaymentSupported;
    private boolean wechatRecurringEnabled;
    private boolean wechatYearlySupported;
    private boolean wechatMonthlySupported;
    private boolean hasMonthlyDiscount;
    private boolean wechatIncentiveActive;
    private boolean hasYearlyDiscount;
    private String recurringType;
    private String yearSkuCode;
    private String monthSkuCode;
    private String recurringYearSkuCode;
    private String recurringMonthSkuCode;
    private String currentPaymentType;
    /**
     * Starts as the ¥ sign and is replaced by the yearly price's first character when that is not
     * a digit. Every price subtraction and cents formatting uses it.
     */
    private String currencySymbol;
    /**
     * 0 picks the yearly SKU of the chosen pair; any other value picks the monthly one.
     */
    private int mode;
    /**
     * String resource explaining why payment is blocked; it stays 0 unless the constructor's
     * disabled-recurring switch sets it.
     */
    private int unsupportedStringRes;
    private JSONObject incentiveData;
    private JSONObject wechatIncentiveData;
    /**
     * The incentive table in use: incentiveData, wechatIncentiveData, or null when neither
     * applies.
     */
    private JSONObject activeIncentiveData;
    private JSONObject yearlyUnsupportedMsg;
    private JSONObject monthlyUnsupportedMsg;
    private JSONObject yearSkuData;
    private JSONObject monthSkuData;
    private JSONObject recurringYearSkuData;
    private JSONObject recurringMonthSkuData;

    public PaymentTierModel(PaymentFragment paymentFragment, ServiceLevel tier1, JSONObject jSONObject) {
        super();
        currencySymbol = "\u00a5";
        yearlySelected = true;
        generalPaymentSupported = true;
        alipaySupported = true;
        wechatRecurringEnabled = true;
        wechatYearlySupported = true;
        wechatMonthlySupported = true;
        mode = 0;
        yearlyRenewalDate = "";
        monthlyRenewalDate = "";
        formatter = ComponentResolver.INSTANCE.getFromContext(Evernote.getAppContext(), PluralFormatterProvider.class).getFormatter();
        fragment = paymentFragment;
        tier = tier1;
        rawData = jSONObject;
        // tierData, skuData and the chosen tier entry are dereferenced without null checks, so the
        // payload must contain them. The two recurring SKU objects must also exist, because their
        // wxSupported flags are read below.
        JSONObject tierData = jSONObject.optJSONObject("tierData");
        JSONObject skuData = jSONObject.optJSONObject("skuData");
        incentiveData = jSONObject.optJSONObject("incentiveData");
        wechatIncentiveData = jSONObject.optJSONObject("wechatIncentiveData");
        JSONObject tierInfo;
        if (tier == ServiceLevel.PLUS) {
            tierInfo = tierData.optJSONObject("plus");
        } else {
            tierInfo = tierData.optJSONObject("premium");
        }
        yearSkuCode = tierInfo.optString("yearSku");
        monthSkuCode = tierInfo.optString("monthSku");
        recurringYearSkuCode = tierInfo.optString("recurringYearSku");
        recurringMonthSkuCode = tierInfo.optString("recurringMonthSku");
        yearSkuData = skuData.optJSONObject(yearSkuCode);
        monthSkuData = skuData.optJSONObject(monthSkuCode);
        recurringYearSkuData = skuData.optJSONObject(recurringYearSkuCode);
        recurringMonthSkuData = skuData.optJSONObject(recurringMonthSkuCode);
        // WeChat counts as supported for a recurring SKU unless that SKU says wxSupported: false.
        wechatYearlySupported = recurringYearSkuData.optBoolean("wxSupported", true);
        wechatMonthlySupported = recurringMonthSkuData.optBoolean("wxSupported", true);
        incentivePriority = tierData.optInt("incentivePriority");
        isAlipayRecurring = tierData.optBoolean("isAlipayRecurring");
        // XOR with true negates the flag, so wxRecurringDisabled true turns WeChat recurring off
        // and an absent flag leaves it on.
        wechatRecurringEnabled = true ^ tierData.optBoolean("wxRecurringDisabled");
        recurringType = tierData.optString("recurringType");
        currentPaymentType = tierData.optString("currentPaymentType");
        generalPaymentSupported = true;
        alipaySupported = true;
        // Limits apply only when isAlipayRecurringDisabled is true. ITUNES blocks all payment with
        // the yx_payment_unsupport_itunes text. ALIPAY, WXPAY and ALIPAY_P block only Alipay and
        // set no text. OTHERS, ALIPAY_R, ALIPAY_D and WXPAY_R block all payment with the generic
        // text. Any other type changes nothing.
        if (tierData.has("isAlipayRecurringDisabled") && tierData.optBoolean("isAlipayRecurringDisabled")) {
            switch (currentPaymentType) {
                default:
                    break;

                case "ITUNES":
                    unsupportedStringRes = R.string.yx_payment_unsupport_itunes;
                    alipaySupported = false;
                    generalPaymentSupported = false;
                    break;

                case "ALIPAY":
                case "WXPAY":
                case "ALIPAY_P":
                    alipaySupported = false;
                    break;

                case "OTHERS":
                case "ALIPAY_R":
                case "ALIPAY_D":
                case "WXPAY_R":
                    unsupportedStringRes = R.string.yx_payment_unsupport;
                    alipaySupported = false;
                    generalPaymentSupported = false;
                    break;
            }
        }
        // mode is still 0 here, so this checks WeChat against the recurring yearly SKU. When both
        // methods work, the Alipay table is used for recurringType AL, otherwise the WeChat table
        // if present. wechatIncentiveActive is not set here, so the wxRealPrice branches stay off
        // until useWechatIncentive runs.
        if (alipaySupported && isWechatAvailable()) {
            if (TextUtils.equals(recurringType, "AL") && incentiveData != null) {
                activeIncentiveData = incentiveData;
            } else if (wechatIncentiveData != null) {
                activeIncentiveData = wechatIncentiveData;
            }
        } else {
            activeIncentiveData = incentiveData;
        }
        updatePrices();
    }

    /**
     * Turns a percent saved into display text. Outside Chinese locales 15 gives 15%. In Chinese
     * locales it gives (100 - 15) / 10 = 8.5, and 20 gives 8.0 because the float is printed as is.
     */
    private String formatPercent(int i) {
        if (LocaleUtil.isChineseLocale(fragment.getResources().getConfiguration().locale)) {
            // 中文环境下显示为折扣（如 8.5 折）
            return new StringBuilder("").append((100 - i) / 10.0F).toString();
        }
        return i + "%";
    }

    /**
     * Subtracts a credit from a price, both written as symbol plus number. An empty credit returns
     * the price unchanged. For example, ¥148 and ¥48 give ¥100.0, since the float is appended
     * directly. If either lacks currencySymbol, the error is logged and an empty string is
     * returned. A non-numeric body throws NumberFormatException to the caller.
     */
    private String computePriceDifference(String s, String s1) {
        float difference;
        float credit;
        if (!TextUtils.isEmpty(s1)) {
            if (s.startsWith(currencySymbol) && s1.startsWith(currencySymbol)) {
                float price = Float.parseFloat(s.substring(1));
                credit = Float.parseFloat(s1.substring(1));
                difference = price - credit;
                s = currencySymbol + difference;
            } else {
                logger.error("price has no RMB prefix", null);
                s = "";
            }
        }
        return s;
    }

    /**
     * Counts a partial day as a whole one: the millisecond gap is divided by 0x5265c00
     * (86,400,000, one day), truncated, then increased by 1, so 36 hours left gives 2. An
     * expiration of 0 gives 0. An expiry under a day in the past still gives 1, because the
     * division truncates toward zero.
     */
    private String remainingDaysText() {
        long endTime = fragment.getAccount().getInfo().getPremiumExpiration();
        if (endTime != 0L) {
            long days = ((endTime - System.currentTimeMillis()) / 0x5265c00L) + 1L;
            return "" + days;
        } else {
            return "0";
        }
    }

    /**
     * Reads the credit for the current mode. An empty value counts as zero, and so does any value
     * that parses to exactly 0 after its leading symbol, such as ¥0 or ¥0.00.
     */
    private boolean isCreditZero() {
        String s;
        if (mode == 0) {
            s = yearlyCreditAmount;
        } else {
            s = monthlyCreditAmount;
        }
        return TextUtils.isEmpty(s) || Float.parseFloat(s.substring(1)) == 0.0F;
    }

    /**
     * Recomputes the price fields from the SKU pair chosen by yearlySelected. If either SKU of
     * that pair is missing, nothing changes and the earlier values stay.
     */
    void updatePrices() {
        JSONObject jSONObject;
        JSONObject jSONObject1;
        boolean flag = yearlySelected;
        if (flag) {
            jSONObject = recurringYearSkuData;
        } else {
            jSONObject = yearSkuData;
        }
        if (flag) {
            jSONObject1 = recurringMonthSkuData;
        } else {
            jSONObject1 = monthSkuData;
        }
        if (jSONObject != null && jSONObject1 != null) {
            priceAsMonthly = jSONObject.optString("priceAsMonthlyAmount");
            yearlyOriginalPrice = jSONObject.optString("price");
            // The yearly price must be non-empty here; a leading non-digit, such as the $ in $12,
            // becomes the symbol used for all later parsing and formatting.
            char c = yearlyOriginalPrice.charAt(0);
            if (!Character.isDigit(c)) {
                currencySymbol = "" + c;
            }
            yearlyCreditAmount = jSONObject.optString("plusToPremiumCreditAmount");
            yearlyDisplayPrice = computePriceDifference(yearlyOriginalPrice, yearlyCreditAmount);
            monthlyOriginalPrice = jSONObject1.optString("price");
            monthlyPrice = monthlyOriginalPrice;
            monthlyCreditAmount = jSONObject1.optString("plusToPremiumCreditAmount");
            monthlyDisplayPrice = computePriceDifference(monthlyPrice, monthlyCreditAmount);
            // Display price precedence: wxRealPrice in cents, only for a recurring SKU while the
            // WeChat incentive is active; then realPrice in cents; then the incentive table's
            // totalPrice for this SKU; else the credit-adjusted price above. For example,
            // realPrice 9900 gives ¥99.00.
            if (jSONObject.has("wxRealPrice") && wechatIncentiveActive && yearlySelected) {
                yearlyDisplayPrice = currencySymbol + (new DecimalFormat("0.00")).format((float)jSONObject.optInt("wxRealPrice") / 100F);
            } else if (jSONObject.has("realPrice")) {
                yearlyDisplayPrice = currencySymbol + (new DecimalFormat("0.00")).format((float)jSONObject.optInt("realPrice") / 100F);
            } else if (activeIncentiveData != null) {
                String s5;
                if (yearlySelected) {
                    s5 = recurringYearSkuCode;
                } else {
                    s5 = yearSkuCode;
                }
                if (activeIncentiveData.has(s5)) {
                    if (yearlySelected) {
                        s5 = recurringYearSkuCode;
                    } else {
                        s5 = yearSkuCode;
                    }
                    // totalPrice is taken verbatim, so it must carry its own leading symbol for
                    // hasPositiveCredit to parse it.
                    yearlyDisplayPrice = activeIncentiveData.optJSONObject(s5).optString("totalPrice");
                }
            }
            if (jSONObject1.has("wxRealPrice") && wechatIncentiveActive && yearlySelected) {
                monthlyDisplayPrice = currencySymbol + (new DecimalFormat("0.00")).format((float)jSONObject1.optInt("wxRealPrice") / 100F);
            } else if (jSONObject1.has("realPrice")) {
                monthlyDisplayPrice = currencySymbol + (new DecimalFormat("0.00")).format((float)jSONObject1.optInt("realPrice") / 100F);
            } else if (activeIncentiveData != null) {
                String s6;
                if (yearlySelected) {
                    s6 = recurringMonthSkuCode;
                } else {
                    s6 = monthSkuCode;
                }
                if (activeIncentiveData.has(s6)) {
                    if (yearlySelected) {
                        s6 = recurringMonthSkuCode;
                    } else {
                        s6 = monthSkuCode;
                    }
                    monthlyDisplayPrice = activeIncentiveData.optJSONObject(s6).optString("totalPrice");
                }
            }
            // Renewal dates are computed only for recurring SKUs; for one-time SKUs the previous
            // values, initially empty, are kept.
            if (yearlySelected) {
                SimpleDateFormat simpledateformat;
                Date date;
                Date date1;
                // Style 3 is DateFormat.SHORT, so the server's renewalDate is read in English
                // short form, such as 1/31/25.
                DateFormat dateInstance = DateFormat.getDateInstance(3, Locale.ENGLISH);
                date = new Date();
                date1 = new Date();

                // If the first parse fails, the second is skipped. A date that was not parsed
                // keeps its new Date() value, so after formatting below it shows the current date
                // rather than the empty strings set in the catch.
                try {
                    date = dateInstance.parse(jSONObject.optString("renewalDate"));
                    date1 = dateInstance.parse(jSONObject1.optString("renewalDate"));
                } catch (ParseException parseexception) {
                    yearlyRenewalDate = "";
                    monthlyRenewalDate = "";
                    logger.error(parseexception, null);
                }
                // Chinese locales get a year-month-day pattern with Chinese unit characters; all
                // others get yyyy-MM-dd.
                if (LocaleUtil.isChineseLocale(fragment.getResources().getConfiguration().locale)) {
                    simpledateformat = new SimpleDateFormat("yyyy\u5E74MM\u6708dd\u65E5");
                } else {
                    simpledateformat = new SimpleDateFormat("yyyy-MM-dd");
                }
                yearlyRenewalDate = simpledateformat.format(date);
                monthlyRenewalDate = simpledateformat.format(date1);
            }
            // Each message holds cn and en texts for getUnsupportedMessage and is cleared when the
            // SKU has none.
            if (jSONObject.has("unsupportedMsg")) {
                yearlyUnsupportedMsg = jSONObject.optJSONObject("unsupportedMsg");
            } else {
                yearlyUnsupportedMsg = null;
            }
            if (jSONObject1.has("unsupportedMsg")) {
                monthlyUnsupportedMsg = jSONObject1.optJSONObject("unsupportedMsg");
            } else {
                monthlyUnsupportedMsg = null;
            }
        }
    }

    /**
     * Sets the discount texts from activeIncentiveData. Where a discount exists, it replaces
     * priceAsMonthly and monthlyPrice with discounted values, so it must run after updatePrices,
     * which would reset them. It ends by asking the fragment to refresh its discount texts.
     */
    void updateDiscounts() {
        String s,format,s3, cashback,threeMonthsCost;
        if (yearlySelected) {
            // Recurring SKUs: both flags are reset on each call and percentSaved is read as an
            // int. Only a value above 0 counts, and it is shown through formatPercent.
            hasYearlyDiscount = false;
            hasMonthlyDiscount = false;
            if ((activeIncentiveData != null) && (activeIncentiveData.has(recurringYearSkuCode))) {
                int yearCashbackPercent = activeIncentiveData.optJSONObject(recurringYearSkuCode).optInt("percentSaved");
                if (yearCashbackPercent > 0) {
                    hasYearlyDiscount = true;
                    s3 = formatPercent(yearCashbackPercent);
                    yearlyDiscountText = formatter.format(R.string.yx_payment_recurring_discount_year_description, new Object[]{
                            "N", s3
                    });
                    priceAsMonthly = activeIncentiveData.optJSONObject(recurringYearSkuCode).optString("discountedPriceAsMonthly");
                } else {
                    yearlyDiscountText = null;
                }
            } else {
                yearlyDiscountText = null;
            }
            if (activeIncentiveData != null && activeIncentiveData.has(recurringMonthSkuCode)) {
                int monthCashbackPercent = activeIncentiveData.optJSONObject(recurringMonthSkuCode).optInt("percentSaved");
                if (monthCashbackPercent > 0) {
                    hasMonthlyDiscount = true;
                    s = formatPercent(monthCashbackPercent);
                    format = formatter.format(R.string.yx_payment_recurring_discount_month_description, new Object[]{
                            "N", s
                    });
                    monthlyDiscountText = format;
                    monthlyPrice = activeIncentiveData.optJSONObject(recurringMonthSkuCode).optString("discountedPrice");
                } else {
                    monthlyDiscountText = null;
                }
            } else {
                monthlyDiscountText = null;
            }
        } else {
            // One-time SKUs: percentSaved is used as raw text and any non-empty value counts,
            // while hasYearlyDiscount and hasMonthlyDiscount keep their previous values.
            if (activeIncentiveData != null && activeIncentiveData.has(yearSkuCode)) {
                cashback = activeIncentiveData.optJSONObject(yearSkuCode).optString("percentSaved");
                if (!TextUtils.isEmpty(cashback)) {
                    yearlyDiscountText = formatter.format(R.string.yx_payment_incentive_discount_description, new Object[]{
                            "N", cashback
                    });
                    priceAsMonthly = activeIncentiveData.optJSONObject(yearSkuCode).optString("discountedPriceAsMonthly");
                } else {
                    yearlyDiscountText = null;
                }
            } else {
                yearlyDiscountText = null;
            }
            if (activeIncentiveData != null && activeIncentiveData.has(monthSkuCode)) {
                threeMonthsCost = activeIncentiveData.optJSONObject(monthSkuCode).optString("percentSaved");
                if (!TextUtils.isEmpty(threeMonthsCost)) {
                    monthlyDiscountText = formatter.format(R.string.yx_payment_incentive_discount_description, new Object[]{
                            "N", threeMonthsCost
                    });
                    monthlyPrice = activeIncentiveData.optJSONObject(monthSkuCode).optString("discountedPrice");
                } else {
                    monthlyDiscountText = null;
                }
            } else {
                monthlyDiscountText = null;
            }
        }
        fragment.updateDiscountTexts();
    }

    /**
     * Builds description for the current mode from the discount flags, so it expects
     * updateDiscounts to have run. With zero credit, recurring SKUs get a sentence with price (N),
     * renewal date (T) and payment way (P), and one-time SKUs get a fixed text. With credit, an
     * upgrade sentence with remaining days (M) and credit (N) comes first, and for recurring SKUs
     * the recurring sentence is appended. It ends by refreshing the fragment's tip views.
     */
    void updateDescription() {
        if (isCreditZero()) {
            if (yearlySelected) {
                String s;
                int i;
                // Yearly mode uses the discounted yearly text when a yearly discount exists and
                // the no-discount text otherwise; monthly mode does the same with the monthly
                // flag.
                if (isDefaultMode()) {
                    if (hasYearlyDiscount) {
                        i = R.string.yx_payment_recurring_yearly_description;
                    } else {
                        i = R.string.yx_payment_recurring_yearly_nodiscount_description;
                    }
                } else
                if (hasMonthlyDiscount) {
                    i = R.string.yx_payment_recurring_monthly_description;
                } else {
                    i = R.string.yx_payment_recurring_monthly_nodiscount_description;
                }
                if (mode == 0) {
                    s = yearlyOriginalPrice;
                } else {
                    s = monthlyOriginalPrice;
                }
                description = formatter.format(i, new Object[] {
                        "N", s, "T", isDefaultMode() ? yearlyRenewalDate : monthlyRenewalDate, "P", getPaymentWayText()
                });
            } else {
                description = fragment.getString(R.string.yx_payment_no_recurring_description);
            }
        } else {
            String s1;
            // Whether anything is still due after the credit decides between the pay and no-pay
            // wording. Only the no-pay case refreshes the fragment's recurring text, and only when
            // recurring is checked.
            if (hasPositiveCredit()) {
                description = this.formatter.format(
                        R.string.yx_payment_upgrade_with_credit_pay_description,
                        "M", this.remainingDaysText(),
                        "N", this.isDefaultMode() ? this.yearlyCreditAmount : this.monthlyCreditAmount,
                        "L", this.fragment.getString(R.string.plus),
                        "T", this.fragment.getString(R.string.premium));
            } else {
                description = formatter.format(R.string.yx_payment_upgrade_with_credit_no_pay_description, new Object[] {
                        "M", remainingDaysText(), "N", isDefaultMode() ? yearlyCreditAmount : monthlyCreditAmount, "L", fragment.getString(R.string.plus), "T", fragment.getString(R.string.premium)
                });
                if (fragment.isRecurringChecked()) {
                    fragment.refreshRecurringText();
                }
            }
            if (yearlySelected) {
                String s2;
                int j;
                if (isDefaultMode()) {
                    if (hasYearlyDiscount) {
                        j = R.string.yx_payment_upgrade_with_credit_pay_yearly_description;
                    } else {
                        j = R.string.yx_payment_upgrade_with_credit_pay_yearly_nodiscount_description;
                    }
                } else
                if (hasMonthlyDiscount) {
                    j = R.string.yx_payment_upgrade_with_credit_pay_monthly_description;
                } else {
                    j = R.string.yx_payment_upgrade_with_credit_pay_monthly_nodiscount_description;
                }
                if (mode == 0) {
                    s1 = yearlyOriginalPrice;
                } else {
                    s1 = monthlyOriginalPrice;
                }
                s2 = formatter.format(j, new Object[] {
                        "N", s1, "T", isDefaultMode() ? yearlyRenewalDate : monthlyRenewalDate, "P", getPaymentWayText()
                });
                description = description + s2;
            }
        }
        fragment.updateTipViews();
    }

    /**
     * The wording follows wechatIncentiveActive, not which payment methods are supported.
     */
    String getPaymentWayText() {
        String s = fragment.getResources().getString(wechatIncentiveActive ? R.string.yx_wechat_payment_way : R.string.yx_alipay_payment_way);
        return s;
    }

    int getUnsupportedStringRes() {
        return unsupportedStringRes;
    }

    /**
     * Maps the two switches to one SKU code. Mode 0 gives the recurring yearly SKU when
     * yearlySelected is true and the one-time yearly SKU when it is false; other modes give the
     * monthly counterparts.
     */
    String getActiveSkuCode() {
        if (isDefaultMode()) {
            if (yearlySelected) {
                return recurringYearSkuCode;
            } else {
                return yearSkuCode;
            }
        }
        if (yearlySelected) {
            return recurringMonthSkuCode;
        } else {
            return monthSkuCode;
        }
    }

    /**
     * A message is returned only when the SKU carries credit, nothing is left to pay after it, and
     * the fragment's recurring option is checked. The text comes from the current mode's
     * unsupportedMsg, cn in Chinese locales and en otherwise, and is empty when there is none.
     */
    public String getUnsupportedMessage() {
        if (!isCreditZero() && !hasPositiveCredit() && fragment.isRecurringChecked()) {
            String s = "";
            if (isDefaultMode()) {
                if (yearlyUnsupportedMsg != null) {
                    byte chineseLocale;
                    if (LocaleUtil.isChineseLocale(fragment.getResources().getConfiguration().locale)) {
                        chineseLocale = 1;
                    } else {
                        chineseLocale = 0;
                    }
                    s = yearlyUnsupportedMsg.optString(chineseLocale == 1 ?"cn":"en");
                }
            } else
            if (monthlyUnsupportedMsg != null) {
                byte chineseLocale;
                if (LocaleUtil.isChineseLocale(fragment.getResources().getConfiguration().locale)) {
                    chineseLocale = 1;
                } else {
                    chineseLocale = 0;
                }
                s = monthlyUnsupportedMsg.optString(chineseLocale != 0?"cn":"en");
            }
            return s;
        } else {
            return "";
        }
    }

    boolean isAlipaySupported() {
        return alipaySupported;
    }

    boolean isGeneralPaymentSupported() {
        return generalPaymentSupported;
    }

    /**
     * Alipay support is fixed at construction, while WeChat availability also depends on the
     * current mode.
     */
    boolean isAnyPaymentAvailable() {
        return alipaySupported || isWechatAvailable();
    }

    public boolean isWechatRecurringType() {
        return TextUtils.equals(recurringType, "WX");
    }

    /**
     * Requires WeChat recurring to be enabled and wxSupported on the recurring SKU for the current
     * mode: yearly for mode 0, monthly otherwise.
     */
    boolean isWechatAvailable() {
        return wechatRecurringEnabled && (isDefaultMode() ? wechatYearlySupported : wechatMonthlySupported);
    }

    public boolean isWechatMonthlySupported() {
        return wechatMonthlySupported;
    }

    public boolean isWechatYearlySupported() {
        return wechatYearlySupported;
    }

    boolean isDefaultMode() {
        return mode == 0;
    }

    /**
     * Tests the current mode's display price, which is the amount left after credit and
     * incentives. ¥100.0 gives true; ¥0.0, ¥-20.0 and an empty price give false.
     */
    boolean hasPositiveCredit() {
        String s;
        boolean flag;
        if (isDefaultMode()) {
            s = yearlyDisplayPrice;
        } else {
            s = monthlyDisplayPrice;
        }
        if (!TextUtils.isEmpty(s)) {
            String s1 = s.substring(1);
            if (Float.parseFloat(s1) > 0.0F) {
                flag = true;
            } else {
                flag = false;
            }
        } else {
            flag = false;
        }
        return flag;
    }

    /**
     * Switches to the Alipay table only when one exists, and clears the WeChat flag. Prices and
     * texts change only after the update methods run again.
     */
    void useAlipayIncentive() {
        if (incentiveData == null) {
            return;
        } else {
            activeIncentiveData = incentiveData;
            wechatIncentiveActive = false;
            return;
        }
    }

    /**
     * Only stores the choice; the three update methods must be rerun for prices, discounts and
     * texts to reflect it.
     */
    void setYearly(boolean flag) {
        yearlySelected = flag;
    }

    void setMode(int i) {
        mode = i;
    }

    /**
     * Switches to the WeChat table and marks it active, which turns on the wxRealPrice prices and
     * the WeChat payment way text. A missing table leaves everything unchanged.
     */
    void useWechatIncentive() {
        if (wechatIncentiveData == null) {
            return;
        } else {
            activeIncentiveData = wechatIncentiveData;
            wechatIncentiveActive = true;
            return;
        }
    }
}
