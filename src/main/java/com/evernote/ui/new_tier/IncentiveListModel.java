/*
 * Holds one incentive record per payment way (alipay, wxpay, balancepay) and answers display
 * questions about them. Lookups by PaymentWay go through findIncentiveModelByPaymentWay, and the
 * getters turn missing or empty values into empty strings. getBestDiscountPair compares only the
 * alipay and wxpay discounted values. The three records are parceled in a fixed order that the
 * constructor and writeToParcel must share.
 */
package com.evernote.ui.new_tier;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.Keep;

import logging2.Logger2;

@Keep
public class IncentiveListModel implements Parcelable {
    private static final Logger2 LOGGER = Logger2.forClass(IncentiveListModel.class);

    private static final String INCENTIVE_TYPE_BONUS = "BONUS";
    private static final String INCENTIVE_TYPE_SAVINGS = "SAVINGS";
    private static final String INCENTIVE_TYPE_TRIAL = "TRIAL";

    public static final Creator<IncentiveListModel> CREATOR = new Creator<IncentiveListModel>() {
        @Override
        public IncentiveListModel createFromParcel(Parcel in) {
            return new IncentiveListModel(in);
        }

        @Override
        public IncentiveListModel[] newArray(int size) {
            return new IncentiveListModel[size];
        }
    };

    /**
     * Reads in the same order writeToParcel writes: alipay, wxpay, balancepay.
     */
    protected IncentiveListModel(Parcel in) {
        alipay = in.readParcelable(IncentiveModel.class.getClassLoader());
        wxpay = in.readParcelable(IncentiveModel.class.getClassLoader());
        balancepay = in.readParcelable(IncentiveModel.class.getClassLoader());
    }

    /**
     * TextUtils.equals treats two nulls as equal, so a record with no incentive type matches none
     * of the three constants.
     */
    public boolean isIncentiveTypeTrial(IncentiveModel model) {
        return TextUtils.equals(model.incentiveType, INCENTIVE_TYPE_TRIAL);
    }

    public boolean isIncentiveTypeSavings(IncentiveModel model) {
        return TextUtils.equals(model.incentiveType, INCENTIVE_TYPE_SAVINGS);
    }

    public boolean isIncentiveTypeBonus(IncentiveModel model) {
        return TextUtils.equals(model.incentiveType, INCENTIVE_TYPE_BONUS);
    }

    /**
     * Returns the bonus period text only for a BONUS-type record, else an empty string.
     */
    public String getBonusPeriodDesc(PaymentWay paymentWay) {
        IncentiveModel model = findIncentiveModelByPaymentWay(paymentWay);
        if (!isIncentiveTypeBonus(model)) {
            return "";
        }

        if (model != null) {
            String desc = model.getBonusPeriodAmount();
            if (!TextUtils.isEmpty(desc)) {
                return desc;
            }
        }
        return "";
    }

    /**
     * Unlike getBonusPeriodDesc, this does not check the incentive type.
     */
    public String getBonus(PaymentWay paymentWay) {
        IncentiveModel model = findIncentiveModelByPaymentWay(paymentWay);
        if (model != null && !TextUtils.isEmpty(model.bonus)) {
            return model.bonus;
        }
        return "";
    }

    public IncentiveModel alipay;
    public IncentiveModel wxpay;
    public IncentiveModel balancepay;

    // 解析失败时返回默认值 10.0
    private Float parseFloatWrapper(String value) {
        // A null value also lands in the catch, since Float.parseFloat throws NullPointerException
        // for it.
        try {
            return Float.parseFloat(value);
        } catch (Exception ex) {
            LOGGER.error("::parseFloatWrapper got an exception when parse " + value, null);
        }
        return 10.0F;
    }

    /**
     * Builds a (parsed value, promotion name) pair for alipay and for wxpay when both of that
     * record's strings are non-empty, then keeps the pair with the smaller value, with ties going
     * to alipay. Example: alipay "8.5" and wxpay "9" give compare(8.5, 9.0) < 0, so alipay wins.
     * An unparseable value counts as 10.0. Returns null if neither qualifies, and balancepay is
     * never considered.
     */
    public Pair<Float, String> getBestDiscountPair() {
        Pair<Float, String> alipayFloatToPromotionNamePair = null;
        if (alipay != null && !TextUtils.isEmpty(alipay.discountedValue) && !TextUtils.isEmpty(alipay.promotionName)) {
            alipayFloatToPromotionNamePair = new Pair<>(parseFloatWrapper(alipay.discountedValue), alipay.promotionName);
        }

        Pair<Float, String> wxPayFloatToPromotionNamePair = null;
        if (wxpay != null && !TextUtils.isEmpty(wxpay.discountedValue) && !TextUtils.isEmpty(wxpay.promotionName)) {
            wxPayFloatToPromotionNamePair = new Pair<>(parseFloatWrapper(wxpay.discountedValue), wxpay.promotionName);
        }

        Pair<Float, String> bestDiscountPair = null;
        if (alipayFloatToPromotionNamePair != null && wxPayFloatToPromotionNamePair != null) {
            int result = Float.compare(alipayFloatToPromotionNamePair.first, wxPayFloatToPromotionNamePair.first);
            // A positive result means alipay's value is larger, so wxpay is chosen.
            if (result > 0) {
                bestDiscountPair = wxPayFloatToPromotionNamePair;
            } else {
                bestDiscountPair = alipayFloatToPromotionNamePair;
            }
        } else if (alipayFloatToPromotionNamePair != null) {
            bestDiscountPair = alipayFloatToPromotionNamePair;
        } else if (wxPayFloatToPromotionNamePair != null) {
            bestDiscountPair = wxPayFloatToPromotionNamePair;
        }
        return bestDiscountPair;

    }

    public String getPromotionName(PaymentWay paymentWay) {
        IncentiveModel model = findIncentiveModelByPaymentWay(paymentWay);
        if (model != null && !TextUtils.isEmpty(model.promotionName)) {
            return model.promotionName;
        }

        return "";
    }

    /**
     * Any other PaymentWay, including null, falls back to alipay, since only == comparisons are
     * used.
     */
    public IncentiveModel findIncentiveModelByPaymentWay(PaymentWay paymentWay) {
        if (paymentWay == PaymentWay.WX_PAY) {
            return wxpay;
        } else if (paymentWay == PaymentWay.ALI_PAY) {
            return alipay;
        } else if (paymentWay == PaymentWay.BALANCE_PAY) {
            return balancepay;
        }
        return alipay;
    }

    /**
     * A null record or an empty field gives an empty string.
     */
    public String getDiscountedPriceAsMonthly(IncentiveModel model) {
        if (model != null && !TextUtils.isEmpty(model.discountedPriceAsMonthly)) {
            return model.discountedPriceAsMonthly;
        }
        return "";
    }

    public String getDiscountedValue(IncentiveModel model) {
        if (model != null && !TextUtils.isEmpty(model.discountedValue)) {
            return model.discountedValue;
        }
        return "";
    }

    /**
     * Uses the same payment-way fallback as findIncentiveModelByPaymentWay.
     */
    public String getDiscountedValue(PaymentWay paymentWay) {
        return getDiscountedValue(findIncentiveModelByPaymentWay(paymentWay));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor.
        dest.writeParcelable(alipay, flags);
        dest.writeParcelable(wxpay, flags);
        dest.writeParcelable(balancepay, flags);
    }


}
