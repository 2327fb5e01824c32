/*
 * Describes one subscription SKU: price strings, renewal details, incentive data and the selection
 * flags that ServicePeriodListSkuData reads, and it travels as a Parcelable. The period is encoded
 * either as a named term (QUARTERLY, TWO_YEAR, THREE_YEAR, FIVE_YEAR, TEN_YEAR) or as term
 * ANNUALLY with termValue as the year count, and the period predicates accept both forms through
 * isYearSkuOfTerm and isYearSkuOfTermValue. Price helpers fall back to the base price when a
 * renewal amount or incentive discount is missing.
 */
package com.evernote.ui.new_tier;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Keep;

@Keep
public class ServicePeriodSkuData implements Parcelable {
    public static final Parcelable.Creator<com.evernote.ui.new_tier.ServicePeriodSkuData> CREATOR = new Parcelable.Creator<com.evernote.ui.new_tier.ServicePeriodSkuData>(){

        public com.evernote.ui.new_tier.ServicePeriodSkuData createFromParcel(Parcel parcel) {
            return new com.evernote.ui.new_tier.ServicePeriodSkuData(parcel);
        }

        public com.evernote.ui.new_tier.ServicePeriodSkuData[] newArray(int size) {
            return new com.evernote.ui.new_tier.ServicePeriodSkuData[size];
        }
    };
    public CreditAmount creditAmount;
    public int displayPriority;
    public boolean defaultSelected;
    public IncentiveListModel incentive;
    public boolean isRecurring;
    /**
     * ServicePeriodListSkuData ignores selected and defaultSelected unless this is also true.
     */
    public boolean selectable;
    public boolean selected;
    public String price;
    public String priceAsMonthlyAmount;
    public String productName;
    public SkuRealPrice realPrice;
    public String renewalAmount;
    public boolean renewalWithDiscount;
    public String renewalDate;
    public int serviceLevel;
    public String skuCode;
    public String term;
    public int termValue;

    public ServicePeriodSkuData() {
    }

    /**
     * Field order here must match writeToParcel exactly. Booleans are stored as single bytes, and
     * any non-zero byte reads back as true.
     */
    protected ServicePeriodSkuData(Parcel parcel) {
        this.skuCode = parcel.readString();
        this.price = parcel.readString();
        this.renewalAmount = parcel.readString();
        this.serviceLevel = parcel.readInt();
        this.term = parcel.readString();
        this.termValue = parcel.readInt();
        boolean flag = parcel.readByte() != 0;
        this.renewalWithDiscount = flag;
        flag = parcel.readByte() != 0;
        this.isRecurring = flag;
        flag = parcel.readByte() != 0;
        this.selectable = flag;
        flag = parcel.readByte() != 0;
        this.defaultSelected = flag;
        flag = parcel.readByte() != 0;
        this.selected = flag;
        this.renewalDate = parcel.readString();
        this.priceAsMonthlyAmount = parcel.readString();
        this.realPrice = (SkuRealPrice)parcel.readParcelable(SkuRealPrice.class.getClassLoader());
        this.creditAmount = (CreditAmount)parcel.readParcelable(CreditAmount.class.getClassLoader());
        this.productName = parcel.readString();
        this.incentive = (IncentiveListModel)parcel.readParcelable(IncentiveListModel.class.getClassLoader());
        this.displayPriority = parcel.readInt();
    }

    public int describeContents() {
        return 0;
    }

    /**
     * For year SKUs a positive incentive periodAmount overrides the term-based count; otherwise
     * the count is 120, 60, 36, 24 or 12, tested longest first. A TWO_YEAR SKU gives 24 without an
     * incentive and 6 with periodAmount 6. An ANNUALLY SKU with termValue 4 is a year SKU but
     * matches no multi-year test, so it gives 12. Quarterly gives 3 and any other term 0.
     */
    public int getMonthCountForYearSku(IncentiveModel incentiveModel) {
        if (this.isYearSku()) {
            int monthCount = incentiveModel != null && incentiveModel.periodAmount > 0 ? incentiveModel.periodAmount : (this.isTenYearSku() ? 120 : (this.isFiveYearSku() ? 60 : (this.isThreeYearSku() ? 36 : (this.isTwoYearSku() ? 24 : 12))));
            return monthCount;
        }
        if (this.isQuarterlySku()) {
            return 3;
        }
        return 0;
    }

    /**
     * Prefers renewalAmount, then price, skipping null or empty values, and returns an empty
     * string rather than null when both are missing.
     */
    public String getRenewalAmount() {
        String fallback = "";
        String amount = this.renewalAmount;
        if (amount != null && !amount.isEmpty()) {
            return this.renewalAmount;
        }
        String currentPrice = this.price;
        amount = fallback;
        if (currentPrice != null) {
            amount = fallback;
            if (!currentPrice.isEmpty()) {
                amount = this.price;
            }
        }
        return amount;
    }

    public boolean getRenewalWithDiscount() {
        return this.renewalWithDiscount;
    }

    /**
     * Uses the incentive matching the payment way and returns its discountedPrice when non-empty;
     * with no incentive list, no matching model or an empty discount it returns the plain price,
     * which may itself be null.
     */
    public String getSkuDiscountPrice(PaymentWay paymentWay) {
        String currentPrice = this.price;
        IncentiveListModel incentiveListModel = this.incentive;
        if (incentiveListModel == null) return currentPrice;
        IncentiveModel incentiveModel = incentiveListModel.findIncentiveModelByPaymentWay(paymentWay);
        if (incentiveModel == null) return currentPrice;
        boolean noDiscount = TextUtils.isEmpty(incentiveModel.discountedPrice);
        if (noDiscount) return currentPrice;
        return incentiveModel.discountedPrice;
    }

    public boolean isFiveYearSku() {
        if (!this.isYearSkuOfTerm("FIVE_YEAR") && !this.isYearSkuOfTermValue(5)) {
            return false;
        }
        return true;
    }

    /**
     * True for either encoding: a named multi-year term, or ANNUALLY with termValue above 1.
     */
    public boolean isMultiYearSku() {
        if (!this.isMultiYearSkuOfTerm() && !this.isMultiYearSkuOfTermValue()) {
            return false;
        }
        return true;
    }

    public boolean isMultiYearSkuOfTerm() {
        String currentTerm = this.term;
        if (currentTerm == null) return false;
        if (currentTerm.isEmpty()) return false;
        if (this.term.equals("THREE_YEAR")) return true;
        if (this.term.equals("TWO_YEAR")) return true;
        if (this.term.equals("FIVE_YEAR")) return true;
        if (this.term.equals("TEN_YEAR")) return true;
        return false;
    }

    /**
     * Any ANNUALLY termValue above 1 counts, including values such as 4 that have no dedicated
     * slot in ServicePeriodListSkuData.
     */
    public boolean isMultiYearSkuOfTermValue() {
        if (!"ANNUALLY".equals(this.term)) return false;
        if (this.termValue <= 1) return false;
        return true;
    }

    public boolean isQuarterlySku() {
        return "QUARTERLY".equals(this.term);
    }

    /**
     * Because isYearSkuOfTerm("ANNUALLY") ignores termValue, this is true for every ANNUALLY SKU,
     * including multi-year ones such as termValue 3; callers that need the exact period must test
     * longer terms first.
     */
    public boolean isSingleYearSku() {
        if (!this.isYearSkuOfTerm("ANNUALLY") && !this.isYearSkuOfTermValue(1)) {
            return false;
        }
        return true;
    }

    public boolean isTenYearSku() {
        if (!this.isYearSkuOfTerm("TEN_YEAR") && !this.isYearSkuOfTermValue(10)) {
            return false;
        }
        return true;
    }

    public boolean isThreeYearSku() {
        String currentTerm = this.term;
        if (currentTerm == null) return false;
        if (currentTerm.isEmpty()) return false;
        if (!this.isYearSkuOfTerm("THREE_YEAR") && !this.isYearSkuOfTermValue(3)) {
            return false;
        }
        return true;
    }

    public boolean isTwoYearSku() {
        if (!this.isYearSkuOfTerm("TWO_YEAR") && !this.isYearSkuOfTermValue(2)) {
            return false;
        }
        return true;
    }

    public boolean isYearSku() {
        if (!this.isSingleYearSku() && !this.isMultiYearSku()) {
            return false;
        }
        return true;
    }

    /**
     * Exact, case-sensitive match of term against value; a null or empty term or value never
     * matches.
     */
    public boolean isYearSkuOfTerm(String value) {
        boolean matches = !TextUtils.isEmpty(this.term) && !TextUtils.isEmpty(value) && this.term.equals(value);
        return matches;
    }

    /**
     * Checks only the ANNUALLY encoding, so named terms such as TWO_YEAR never match here.
     */
    public boolean isYearSkuOfTermValue(int value) {
        boolean matches = "ANNUALLY".equals(this.term) && this.termValue == value;
        return matches;
    }

    /**
     * Order matches the Parcel constructor; nested objects are written as Parcelables with the
     * same flags.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.skuCode);
        parcel.writeString(this.price);
        parcel.writeString(this.renewalAmount);
        parcel.writeInt(this.serviceLevel);
        parcel.writeString(this.term);
        parcel.writeInt(this.termValue);
        parcel.writeByte((byte)(this.renewalWithDiscount ? 1 : 0));
        parcel.writeByte((byte)(this.isRecurring ? 1 : 0));
        parcel.writeByte((byte)(this.selectable ? 1 : 0));
        parcel.writeByte((byte)(this.defaultSelected ? 1 : 0));
        parcel.writeByte((byte)(this.selected ? 1 : 0));
        parcel.writeString(this.renewalDate);
        parcel.writeString(this.priceAsMonthlyAmount);
        parcel.writeParcelable(this.realPrice, flags);
        parcel.writeParcelable(this.creditAmount, flags);
        parcel.writeString(this.productName);
        parcel.writeParcelable(this.incentive, flags);
        parcel.writeInt(this.displayPriority);
    }

}
