/*
 * Holds one service level's purchasable SKUs as a one-time and a recurring
 * ServicePeriodListSkuData, and answers price, SKU-code, credit, incentive, bundle and selection
 * questions about them. Most lookups take an isRecurring/isYear pair and go through
 * getIncentiveData, getServicePeriodSku, getSkuCode or the real-price getters. When
 * PaymentUtils.hasCashierSku reports true, these first try a selected quarterly or multi-year SKU.
 * Otherwise they fall back to the plain month or year SKU. Selection lives in the child SKUs'
 * selected flags: updateInitSelectedStatus seeds them from defaultSelected and
 * getSelectedServicePeriodSkuData reads them back. Bundle helpers turn the payment-way
 * IncentiveModel's products and product bundles into cent-based totals and display strings.
 */
package com.evernote.ui.new_tier;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.obnevio.wallet.WalletManager;
import com.obnevio.wallet.request.reply.model.BalanceInfo;

import java.math.BigDecimal;
import java.util.List;

import app.payment3.PaymentUtils;

@Keep
public class ServiceLevelSkuData implements Parcelable {
    public int serviceLevel;
    public boolean selectable;
    public boolean defaultSelected;
    /**
     * Fallback name for getShowingPromotionName, used only when preferredPromotionName is null or
     * empty.
     */
    public String promotionName;
    /**
     * One-time period list, which may be null. Most getters null-check it before reaching its
     * month, quarterly, year or multi-year SKUs.
     */
    public ServicePeriodListSkuData oneTime;
    /**
     * Recurring period list, which may be null. It is checked before recurring SKUs are read,
     * except in findRecurringSku and the final branch of updateInitSelectedStatus.
     */
    public ServicePeriodListSkuData recurring;
    /**
     * Takes precedence over promotionName when non-empty.
     */
    public String preferredPromotionName;
    public String bannerUrl;
    public boolean isSuperVip;
    public int cashierType;


    /**
     * Returns the challenger's best (value, name) pair only when its value is strictly lower than
     * base's. A null pair or a tie keeps base. Example: base 8.5 against challenger 7.0 returns
     * the challenger, while 7.0 against 7.0 keeps base.
     */
    private Pair<Float, String> challengeBestDiscount(
            @NonNull Pair<Float, String> base, @NonNull IncentiveListModel challenger) {
        final Pair<Float, String> challengerDiscount = challenger.getBestDiscountPair();
        if (null != challengerDiscount) {
            if (Float.compare(base.first, challengerDiscount.first) > 0) {
                return challengerDiscount;
            }
        }

        return base;
    }

    /**
     * Reads the balancepay amount of the SkuRealPrice returned by skuRealPrice. isBalancePayEnable
     * compares it with a balance in cents.
     */
    public int balancePayPrice(boolean isRecurring, boolean isYear) {
        return skuRealPrice(isRecurring, isYear).balancepay;
    }

    /**
     * Normalises a SKU code so callers never get null. A null SKU, a null code or an empty code
     * all yield the empty string.
     */
    public String checkSkuCode(ServicePeriodSkuData sku) {
        if (sku == null) {
            return "";
        }

        final String skuCode = sku.skuCode;
        if (TextUtils.isEmpty(skuCode)) {
            return "";
        } else {
            return skuCode;
        }
    }

    /**
     * @param isYear      是否年包
     * @param isRecurring 是否连续包月
     * @return 获取实际周期对应发的 CreditAmount
     */
    public CreditAmount creditAmount(boolean isYear, boolean isRecurring) {
        // Uses getServicePeriodSku's period resolution. With the cashier SKU list on, the credit
        // amount may come from a selected multi-year SKU or from the quarterly SKU instead of the
        // year or month SKU.
        ServicePeriodSkuData sku = this.getServicePeriodSku(isRecurring, isYear);
        if (sku != null) {
            return sku.creditAmount;
        }
        return null;
    }

    /**
     * Picks the ALI_PAY or WX_PAY discounted credit value. Any other PaymentWay, or no
     * CreditAmount, gives the empty string.
     */
    public String creditDiscountValue(boolean isRecurring, boolean isYear, PaymentWay paymentWay) {
        CreditAmount creditAmount = creditAmount(isRecurring, isYear);
        String creditDiscountValue = "";
        if (creditAmount == null) {
            return creditDiscountValue;
        }
        if (paymentWay == PaymentWay.ALI_PAY) {
            creditDiscountValue = creditAmount.alipayDiscountedValue;
        } else if (paymentWay == PaymentWay.WX_PAY) {
            creditDiscountValue = creditAmount.wxpayDiscountedValue;
        }
        return creditDiscountValue;
    }

    /**
     * Delegates to PaymentUtils.hasCashierSku. The flag gates the three getSelected*Sku lookups
     * and the multi-year resets and forced-selection branch in updateInitSelectedStatus.
     */
    public boolean enable2022Double11SkuList() {
        return PaymentUtils.hasCashierSku(this);
    }

    /**
     * Finds a one-time SKU to pair with a reference SKU. It tries a similar SKU via findSimilar
     * first, then the quarterly SKU whether selectable or not, then the year SKU and finally the
     * month SKU, each of these last two only if selectable. Returns null when none qualifies.
     * oneTime must be non-null here.
     */
    public ServicePeriodSkuData findOneShotSku(ServicePeriodSkuData reference) {
        ServicePeriodSkuData result = oneTime.findSimilar(reference);
        if (result == null) {
            result = oneTime.quarterlySku;
        }
        if (result == null) {
            if (oneTime.yearSku != null && oneTime.yearSku.selectable) {
                result = oneTime.yearSku;
            } else if (oneTime.monthSku != null && oneTime.monthSku.selectable) {
                result = oneTime.monthSku;
            }
        }

        return result;
    }

    /**
     * Matches via findSimilar on the recurring list with no fallback, so the result may be null.
     * recurring must be non-null.
     */
    public ServicePeriodSkuData findRecurringSku(ServicePeriodSkuData reference) {
        return recurring.findSimilar(reference);
    }

    /**
     * Returns the bonus text for the payment way only when the period's incentive list classifies
     * that way's IncentiveModel as a bonus type. Otherwise it returns the empty string. The model
     * is passed as found, possibly null, to isIncentiveTypeBonus.
     */
    public String geSkuPeriodCount(boolean isRecurring, PaymentWay paymentWay, boolean isYear) {
        IncentiveListModel incentiveListModel = getIncentiveData(isRecurring, isYear);
        String bonus = "";
        if (incentiveListModel != null) {
            IncentiveModel incentiveModel = incentiveListModel.findIncentiveModelByPaymentWay(paymentWay);
            if (incentiveListModel.isIncentiveTypeBonus(incentiveModel)) {
                bonus = incentiveListModel.getBonus(paymentWay);
            }
        }
        return bonus;
    }

    /**
     * 取所有版本里所有折扣中的最小值。
     *
     * @return 最优折扣的显示名称。
     */
    public String getBestDiscountValueName() {
        // 10f is the starting ceiling. Only an incentive whose best value is below 10 can replace
        // it, so with no such incentive the empty name is returned.
        Pair<Float, String> discountValueName = new Pair<>(10f, "");
        // Candidates are challenged in a fixed order: one-time year, one-time month, recurring
        // year, recurring month. Because a tie keeps the earlier pair, this order decides between
        // equal discounts. Quarterly and multi-year SKUs are not considered here.
        if (null != oneTime) {
            if (null != oneTime.yearSku && null != oneTime.yearSku.incentive) {
                discountValueName = challengeBestDiscount(discountValueName, oneTime.yearSku.incentive);
            }

            if (null != oneTime.monthSku && null != oneTime.monthSku.incentive) {
                discountValueName = challengeBestDiscount(discountValueName, oneTime.monthSku.incentive);
            }
        }

        if (null != recurring) {
            if (null != recurring.yearSku && null != recurring.yearSku.incentive) {
                discountValueName = challengeBestDiscount(discountValueName, recurring.yearSku.incentive);
            }

            if (null != recurring.monthSku && null != recurring.monthSku.incentive) {
                discountValueName = challengeBestDiscount(discountValueName, recurring.monthSku.incentive);
            }
        }

        return discountValueName.second;
    }

    /**
     * Resolves the period's incentive list, then the IncentiveModel for the payment way. Null at
     * either step yields null, which each bundle helper below treats as no bundle data.
     */
    public BundledProducts getBundledProducts(boolean isRecurring, PaymentWay paymentWay, boolean isYear) {
        IncentiveListModel incentiveData = getIncentiveData(isRecurring, isYear);
        if (null == incentiveData) return null;
        final IncentiveModel incentiveModel = incentiveData.findIncentiveModelByPaymentWay(paymentWay);
        if (null == incentiveModel) return null;
        return incentiveModel.bundledProducts;
    }

    /**
     * Same selection as creditDiscountValue, but returns the plain alipay or wxpay amount. Any
     * other PaymentWay gives the empty string.
     */
    public String getCreditAmount(boolean isRecurring, boolean isYear, PaymentWay paymentWay) {
        String creadigAmount = "";
        CreditAmount creditAmount = creditAmount(isRecurring, isYear);
        if (creditAmount != null) {
            if (paymentWay == PaymentWay.ALI_PAY) {
                creadigAmount = creditAmount.alipay;
            } else if (paymentWay == PaymentWay.WX_PAY) {
                creadigAmount = creditAmount.wxpay;
            }
        }
        return creadigAmount;
    }

    /**
     * Dispatches the two flags to one of four getters. For example, recurring and not year goes to
     * getRecurringMonthSkuIncentiveData, which may answer with a selected quarterly SKU's
     * incentive instead of the month's.
     */
    public IncentiveListModel getIncentiveData(boolean isRecurring, boolean isYear) {
        if (isRecurring) {
            if (isYear) {
                return getRecurringYearSkuIncentiveData();
            }
            return getRecurringMonthSkuIncentiveData();
        }
        if (isYear) {
            return getOneTimeYearSkuIncentiveData();
        }
        return getOneTimeMonthSkuIncentiveData();
    }

    /**
     * A selected quarterly SKU overrides the month SKU. Its incentive is returned even when null,
     * with no fallback to the month SKU.
     */
    public IncentiveListModel getOneTimeMonthSkuIncentiveData() {
        ServicePeriodSkuData quarterlySkuData = getSelectedOneTimeQuarterSku();
        if (quarterlySkuData != null) {
            return quarterlySkuData.incentive;
        }
        if (oneTime != null && oneTime.monthSku != null && oneTime.monthSku.incentive != null) {
            return oneTime.monthSku.incentive;
        }
        return null;
    }

    /**
     * Monthly-equivalent discounted price from the resolved list. The IncentiveModel for the
     * payment way may be null when handed to getDiscountedPriceAsMonthly. Returns the empty string
     * when there is no list at all.
     */
    public String getOneTimeMonthSkuIncentivePrice(PaymentWay paymentWay) {
        IncentiveListModel incentiveListModel = getOneTimeMonthSkuIncentiveData();
        if (incentiveListModel != null) {
            IncentiveModel incentiveModel = incentiveListModel.findIncentiveModelByPaymentWay(paymentWay);
            return incentiveListModel.getDiscountedPriceAsMonthly(incentiveModel);
        }
        return "";
    }

    /**
     * Base month price, or null when oneTime or its month SKU is absent. Unlike the real-price and
     * incentive getters, it ignores a selected quarterly SKU.
     */
    public String getOneTimeMonthSkuPrice() {
        String price = null;
        if (oneTime != null && oneTime.monthSku != null) {
            price = oneTime.monthSku.price;
        }

        return price;
    }

    /**
     * The quarterly real price wins only when both the selected quarterly SKU and its realPrice
     * exist. Otherwise the month SKU's realPrice is used.
     */
    public SkuRealPrice getOneTimeMonthSkuRealPrice() {
        ServicePeriodSkuData quarterlySkuData = getSelectedOneTimeQuarterSku();
        if (quarterlySkuData != null && quarterlySkuData.realPrice != null) {
            return quarterlySkuData.realPrice;
        }
        if (oneTime != null && oneTime.monthSku != null && oneTime.monthSku.realPrice != null) {
            return oneTime.monthSku.realPrice;
        }
        return null;
    }

    /**
     * Reads the quarterly SKU directly, with neither the cashier-list gate nor any selection
     * check.
     */
    public SkuRealPrice getOneTimeQuarterSkuRealPrice() {
        if (oneTime != null && oneTime.quarterlySku != null && oneTime.quarterlySku.realPrice != null) {
            return oneTime.quarterlySku.realPrice;
        }
        return null;
    }

    /**
     * The one-time year incentive has no multi-year override, unlike the recurring year incentive.
     * Returns null when any link is missing.
     */
    public IncentiveListModel getOneTimeYearSkuIncentiveData() {
        if (oneTime != null) {
            if (oneTime.yearSku != null && oneTime.yearSku.incentive != null) {
                return oneTime.yearSku.incentive;
            }
        }
        return null;
    }

    /**
     * Same monthly-equivalent lookup as the one-time month price, applied to the one-time year
     * incentive.
     */
    public String getOneTimeYearSkuIncentivePriceAsMonthly(PaymentWay paymentWay) {
        IncentiveListModel incentiveListModel = getOneTimeYearSkuIncentiveData();
        if (incentiveListModel != null) {
            IncentiveModel incentiveModel = incentiveListModel.findIncentiveModelByPaymentWay(paymentWay);
            return incentiveListModel.getDiscountedPriceAsMonthly(incentiveModel);
        }
        return "";
    }

    /**
     * The one-time year price and its monthly amount below come straight from yearSku, or are null
     * when it or oneTime is absent.
     */
    public String getOneTimeYearSkuPrice() {
        String price = null;
        if (oneTime != null && oneTime.yearSku != null) {
            price = oneTime.yearSku.price;
        }

        return price;
    }

    public String getOneTimeYearSkuPriceAsMonthly() {
        String price = null;
        if (oneTime != null && oneTime.yearSku != null) {
            price = oneTime.yearSku.priceAsMonthlyAmount;
        }

        return price;
    }

    public SkuRealPrice getOneTimeYearSkuRealPrice() {
        if (oneTime != null && oneTime.yearSku != null && oneTime.yearSku.realPrice != null) {
            return oneTime.yearSku.realPrice;
        }
        return null;
    }

    /**
     * A non-empty renewal date on the payment way's incentive wins. Otherwise the SKU's own
     * renewalDate is used, and a null SKU gives null.
     */
    public String getProperRenewalDate(ServicePeriodSkuData skuData, PaymentWay paymentWay) {
        if (skuData != null && skuData.incentive != null) {
            IncentiveModel incentiveModel = skuData.incentive.findIncentiveModelByPaymentWay(paymentWay);
            if (incentiveModel != null && !TextUtils.isEmpty(incentiveModel.renewalDate)) {
                return incentiveModel.renewalDate;
            }
        }

        return skuData != null ? skuData.renewalDate : null;
    }

    /**
     * Same quarterly override as the one-time month incentive: a selected quarterly SKU's
     * incentive is returned even when null.
     */
    public IncentiveListModel getRecurringMonthSkuIncentiveData() {
        ServicePeriodSkuData quarterlySkuData = getSelectedRecurringQuarterSku();
        if (quarterlySkuData != null) {
            return quarterlySkuData.incentive;
        }
        if (recurring != null && recurring.monthSku != null && recurring.monthSku.incentive != null) {
            return recurring.monthSku.incentive;
        }
        return null;
    }

    public String getRecurringMonthSkuIncentivePrice(PaymentWay paymentWay) {
        IncentiveListModel incentiveListModel = getRecurringMonthSkuIncentiveData();
        if (incentiveListModel != null) {
            IncentiveModel incentiveModel = incentiveListModel.findIncentiveModelByPaymentWay(paymentWay);
            return incentiveListModel.getDiscountedPriceAsMonthly(incentiveModel);
        }
        return "";
    }

    /**
     * Returns the selected quarterly SKU's price as is, even if null. The month fallback is
     * reached only when no quarterly SKU is selected.
     */
    public String getRecurringMonthSkuPrice() {
        ServicePeriodSkuData quarterlySkuData = getSelectedRecurringQuarterSku();
        if (quarterlySkuData != null) {
            return quarterlySkuData.price;
        }
        String price = null;
        if (recurring != null && recurring.monthSku != null) {
            price = recurring.monthSku.price;
        }

        return price;
    }

    /**
     * The recurring month real price follows the same quarterly-first rule as the one-time month
     * real price.
     */
    public SkuRealPrice getRecurringMonthSkuRealPrice() {
        ServicePeriodSkuData quarterlySkuData = getSelectedRecurringQuarterSku();
        if (quarterlySkuData != null && quarterlySkuData.realPrice != null) {
            return quarterlySkuData.realPrice;
        }
        if (recurring != null && recurring.monthSku != null && recurring.monthSku.realPrice != null) {
            return recurring.monthSku.realPrice;
        }
        return null;
    }

    /**
     * Reads recurring.quarterlySku directly, without the cashier-list gate.
     */
    public SkuRealPrice getRecurringQuarterSkuRealPrice() {
        if (recurring != null && recurring.quarterlySku != null && recurring.quarterlySku.realPrice != null) {
            return recurring.quarterlySku.realPrice;
        }
        return null;
    }

    /**
     * Unlike the month variant, a selected multi-year SKU without an incentive falls through to
     * the year SKU.
     */
    public IncentiveListModel getRecurringYearSkuIncentiveData() {
        ServicePeriodSkuData selectedTenYearSku = getSelectedRecurringMultiYearSku();
        //覆盖掉 recurring.yearSku，现在应该是优先展示2-10年份。
        if (selectedTenYearSku != null && selectedTenYearSku.incentive != null) {
            return selectedTenYearSku.incentive;
        }

        if (recurring != null && recurring.yearSku != null && recurring.yearSku.incentive != null) {
            return recurring.yearSku.incentive;
        }
        return null;
    }

    /**
     * Monthly-equivalent discounted price built from whichever incentive
     * getRecurringYearSkuIncentiveData resolved.
     */
    public String getRecurringYearSkuIncentivePriceAsMonthly(PaymentWay paymentWay) {
        IncentiveListModel incentiveListModel = getRecurringYearSkuIncentiveData();
        if (incentiveListModel != null) {
            IncentiveModel incentiveModel = incentiveListModel.findIncentiveModelByPaymentWay(paymentWay);
            return incentiveListModel.getDiscountedPriceAsMonthly(incentiveModel);
        }
        return "";
    }

    /**
     * The multi-year price is used only when non-null, so a selected multi-year SKU without a
     * price falls back to the year SKU.
     */
    public String getRecurringYearSkuPrice() {
        ServicePeriodSkuData selectedTenYearSku = getSelectedRecurringMultiYearSku();
        //覆盖掉 recurring.yearSku，现在应该是优先展示2-10年份。
        if (selectedTenYearSku != null && selectedTenYearSku.price != null) {
            return selectedTenYearSku.price;
        }

        String price = null;
        if (recurring != null && recurring.yearSku != null) {
            price = recurring.yearSku.price;
        }

        return price;
    }

    public String getRecurringYearSkuPriceAsMonthly() {
        ServicePeriodSkuData selectedTenYearSku = getSelectedRecurringMultiYearSku();
        //覆盖掉 recurring.yearSku，现在应该是优先展示2-10年份。
        if (selectedTenYearSku != null && selectedTenYearSku.priceAsMonthlyAmount != null) {
            return selectedTenYearSku.priceAsMonthlyAmount;
        }
        String price = null;
        if (recurring != null && recurring.yearSku != null) {
            price = recurring.yearSku.priceAsMonthlyAmount;
        }

        return price;
    }

    /**
     * Falls back to the year SKU's realPrice when the selected multi-year SKU has none. Returns
     * null when neither exists.
     */
    public SkuRealPrice getRecurringYearSkuRealPrice() {
        ServicePeriodSkuData selectedTenYearSku = getSelectedRecurringMultiYearSku();
        //覆盖掉 recurring.yearSku，现在应该是优先展示2-10年份。
        if (selectedTenYearSku != null && selectedTenYearSku.realPrice != null) {
            return selectedTenYearSku.realPrice;
        }

        if (recurring != null && recurring.yearSku != null && recurring.yearSku.realPrice != null) {
            return recurring.yearSku.realPrice;
        }
        return null;
    }

    /**
     * 大改版计算捆绑商品总价格
     *
     * @param paymentWay      payment 支付方式
     * @param productCodeList 选中的捆绑商品
     */
    public BigDecimal getRedesignSelectedBundleProductsPrice(boolean isRecurring, PaymentWay paymentWay, boolean isYear, List<String> productCodeList) {
        // Sums only the selected single products. Product bundles are ignored here, so a matching
        // bundle's price is never applied. No bundle data or no match gives zero.
        BundledProducts bundledProducts = getBundledProducts(isRecurring, paymentWay, isYear);
        BigDecimal totalPrice = new BigDecimal(0);
        if (bundledProducts != null) {
            List<Product> productList = bundledProducts.products;
            if (productList != null && !productList.isEmpty()) {
                for (Product product : bundledProducts.products) {
                    // productCodeList must be non-null. A code listed twice still adds its product
                    // once, because the loop walks products rather than codes.
                    if (productCodeList.contains(product.productCode)) {
                        // Each integer price is taken as cents with scale 2. For example,
                        // BigDecimal.valueOf(1999, 2) is 19.99, so prices 1999 and 500 total
                        // 24.99.
                        totalPrice = totalPrice.add(BigDecimal.valueOf(product.price, 2));
                    }
                }
            }
        }
        return totalPrice;
    }

    /**
     * Builds " + " followed by each selected product's priceDisplay. For example, displays X and Y
     * give " + X + Y", ready to append after a base price.
     */
    public String getRedesignSelectedBundleProductsPriceDesc(boolean isRecurring, PaymentWay paymentWay, boolean isYear, List<String> productCodeList) {
        BundledProducts bundledProducts = getBundledProducts(isRecurring, paymentWay, isYear);
        String totalPrice = "";
        StringBuilder stringBuilder = new StringBuilder();
        if (bundledProducts != null) {
            List<Product> productList = bundledProducts.products;
            if (productList != null && !productList.isEmpty()) {
                for (Product product : bundledProducts.products) {
                    if (productCodeList.contains(product.productCode)) {
                        stringBuilder.append(" + ");
                        stringBuilder.append(product.priceDisplay);
                    }
                }
                // Returned whenever the product list is non-empty, even if no code matched, in
                // which case the builder is empty.
                return stringBuilder.toString();
            }
        }
        return totalPrice;
    }


    /**
     * Same walk as the redesign description, but each match appends '+', priceDisplay and
     * productName with no spaces. For example, display X and name Y give "+XY".
     */
    public String getSelectedBundleProductsDesc(boolean isRecurring, PaymentWay paymentWay, boolean isYear, List<String> productCodeList) {
        BundledProducts bundledProducts = getBundledProducts(isRecurring, paymentWay, isYear);
        String totalPrice = "";
        StringBuilder stringBuilder = new StringBuilder();
        if (bundledProducts != null) {
            List<Product> productList = bundledProducts.products;
            if (productList != null && !productList.isEmpty()) {
                for (Product product : bundledProducts.products) {
                    if (productCodeList.contains(product.productCode)) {
                        stringBuilder.append('+');
                        stringBuilder.append(product.priceDisplay);
                        stringBuilder.append(product.productName);
                    }
                }
                return stringBuilder.toString();
            }
        }

        return totalPrice;
    }

    /**
     * Returns the total divided by 100 as a float. With two or more codes, it returns the price of
     * a ProductBundle that covers exactly those codes, or 0 when no bundle matches, without
     * summing products. With zero or one code, it sums the matching single-product prices.
     * productCodeList must be non-null.
     */
    public float getSelectedBundleProductsPrice(boolean isRecurring, PaymentWay paymentWay, boolean isYear, List<String> productCodeList) {
        BundledProducts bundledProducts = getBundledProducts(isRecurring, paymentWay, isYear);
        float totalPrice = 0;
        if (productCodeList.size() > 1) {
            if (bundledProducts != null) {
                List<ProductBundle> productBundleList = bundledProducts.productBundles;
                if (productBundleList != null && !productBundleList.isEmpty()) {
                    for (ProductBundle productBundle : bundledProducts.productBundles) {
                        //该捆绑商品捆绑了productCode个商品
                        if (productCodeList.size() == productBundle.productCodes.length) {
                            boolean needReturn = true;
                            for (String bundleProductCode : productBundle.productCodes) {
                                if (!productCodeList.contains(bundleProductCode)) {
                                    needReturn = false;
                                    break;
                                }
                            }

                            if (needReturn) {
                                // For example, a bundle price of 2990 becomes 2990f / 100 = 29.9f.
                                // The first matching bundle in list order wins.
                                totalPrice = productBundle.price * 1.0f;
                                return totalPrice / 100;
                            }
                        }
                    }
                }
            }
        } else {
            if (bundledProducts != null) {
                List<Product> productList = bundledProducts.products;
                if (productList != null && !productList.isEmpty()) {
                    // Cents are summed as an int before a single division. For example, 990 + 1000
                    // = 1990 becomes 19.9f.
                    int totalCents = 0;
                    for (Product product : bundledProducts.products) {
                        if (productCodeList.contains(product.productCode)) {
                            totalCents += product.price;
                        }
                    }
                    return totalCents * 1.0f / 100;
                }
            }
        }

        return 0;
    }

    /**
     * 获取已选捆绑商品的总price展示字段
     *
     * @param paymentWay      payment 支付方式
     * @param productCodeList 选中的捆绑商品
     */
    public String getSelectedBundleProductsPriceDesc(boolean isRecurring, PaymentWay paymentWay, boolean isYear, List<String> productCodeList) {
        BundledProducts bundledProducts = getBundledProducts(isRecurring, paymentWay, isYear);
        String totalPrice = "";
        StringBuilder stringBuilder = new StringBuilder();
        if (productCodeList.size() > 1) {
            if (bundledProducts != null) {
                List<ProductBundle> productBundleList = bundledProducts.productBundles;
                if (productBundleList != null && !productBundleList.isEmpty()) {
                    for (ProductBundle productBundle : bundledProducts.productBundles) {
                        //该捆绑商品捆绑了productCode个商品
                        if (productCodeList.size() == productBundle.productCodes.length) {
                            boolean needReturn = true;
                            for (String bundleProductCode : productBundle.productCodes) {
                                if (!productCodeList.contains(bundleProductCode)) {
                                    needReturn = false;
                                    break;
                                }
                            }

                            if (needReturn) {
                                stringBuilder.append(" + ");
                                stringBuilder.append(productBundle.priceDisplay);
                                return stringBuilder.toString();
                            }
                        }
                    }
                }
            }
        } else {
            if (bundledProducts != null) {
                List<Product> productList = bundledProducts.products;
                if (productList != null && !productList.isEmpty()) {
                    for (Product product : bundledProducts.products) {
                        if (productCodeList.contains(product.productCode)) {
                            stringBuilder.append(" + ");
                            stringBuilder.append(product.priceDisplay);
                        }
                    }
                    return stringBuilder.toString();
                }
            }
        }

        return totalPrice;
    }

    /**
     * Returns null whenever the cashier SKU list is off, so every quarterly override above is
     * skipped. Otherwise the one-time list chooses its selected or default quarterly SKU.
     */
    public ServicePeriodSkuData getSelectedOneTimeQuarterSku() {
        if (!enable2022Double11SkuList()) {
            return null;
        }

        if (oneTime != null) {
            return oneTime.getSelectedOrDefaultForQuarterSku();
        }
        return null;
    }

    /**
     * Gated the same way. A non-null result overrides recurring.yearSku in the recurring year
     * getters and in getServicePeriodSku and getSkuCode.
     */
    public ServicePeriodSkuData getSelectedRecurringMultiYearSku() {
        if (!enable2022Double11SkuList()) {
            return null;
        }

        if (recurring != null) {
            return recurring.getSelectedOrDefaultForMultiYearSku();
        }
        return null;
    }

    /**
     * Gated the same way. A non-null result switches recurring non-year lookups from the month SKU
     * to the quarterly SKU.
     */
    public ServicePeriodSkuData getSelectedRecurringQuarterSku() {
        if (!enable2022Double11SkuList()) {
            return null;
        }

        if (recurring != null) {
            return recurring.getSelectedOrDefaultForQuarterSku();
        }
        return null;
    }

    /**
     * Scans recurring before one-time. Within each list the order is ten, five, three and two
     * years, then year, month and quarterly. The first SKU whose selected flag is set is returned,
     * so when several are set the earlier wins: a selected recurring month beats a selected
     * one-time year. Returns null when nothing is selected.
     */
    public ServicePeriodSkuData getSelectedServicePeriodSkuData() {
        // 包含了连续/非连续的所有周期
        ServicePeriodSkuData skuData;
        if (recurring != null) {
            if (recurring.tenYearsSku != null && recurring.tenYearsSku.selected) {
                skuData = recurring.tenYearsSku;
                return skuData;
            }
            if (recurring.fiveYearsSku != null && recurring.fiveYearsSku.selected) {
                skuData = recurring.fiveYearsSku;
                return skuData;
            }
            if (recurring.threeYearsSku != null && recurring.threeYearsSku.selected) {
                skuData = recurring.threeYearsSku;
                return skuData;
            }
            if (recurring.twoYearsSku != null && recurring.twoYearsSku.selected) {
                skuData = recurring.twoYearsSku;
                return skuData;
            }
            if (recurring.yearSku != null && recurring.yearSku.selected) {
                skuData = recurring.yearSku;
                return skuData;
            }
            if (recurring.monthSku != null && recurring.monthSku.selected) {
                skuData = recurring.monthSku;
                return skuData;
            }

            if (recurring.quarterlySku != null && recurring.quarterlySku.selected) {
                skuData = recurring.quarterlySku;
                return skuData;
            }
        }

        if (oneTime != null) {
            if (oneTime.tenYearsSku != null && oneTime.tenYearsSku.selected) {
                skuData = oneTime.tenYearsSku;
                return skuData;
            }
            if (oneTime.fiveYearsSku != null && oneTime.fiveYearsSku.selected) {
                skuData = oneTime.fiveYearsSku;
                return skuData;
            }
            if (oneTime.threeYearsSku != null && oneTime.threeYearsSku.selected) {
                skuData = oneTime.threeYearsSku;
                return skuData;
            }
            if (oneTime.twoYearsSku != null && oneTime.twoYearsSku.selected) {
                skuData = oneTime.twoYearsSku;
                return skuData;
            }
            if (oneTime.yearSku != null && oneTime.yearSku.selected) {
                skuData = oneTime.yearSku;
                return skuData;
            }
            if (oneTime.monthSku != null && oneTime.monthSku.selected) {
                skuData = oneTime.monthSku;
                return skuData;
            }
            if (oneTime.quarterlySku != null && oneTime.quarterlySku.selected) {
                skuData = oneTime.quarterlySku;
                return skuData;
            }
        }

        return null;
    }

    /**
     * Recurring year prefers the selected multi-year SKU over yearSku. Non-year periods switch to
     * the list's quarterlySku field when a selected quarterly SKU exists. One-time year always
     * uses yearSku. A null list yields null.
     */
    public ServicePeriodSkuData getServicePeriodSku(boolean isRecurring, boolean isYear) {
        ServicePeriodSkuData skuData = null;
        if (isRecurring) {
            if (recurring != null) {
                if (isYear) {
                    skuData = getSelectedRecurringMultiYearSku();
                    if (skuData == null) {
                        skuData = recurring.yearSku;
                    }
                } else {
                    ServicePeriodSkuData quarterlySkuData = getSelectedRecurringQuarterSku();
                    if (quarterlySkuData != null) {
                        // The selected-quarterly lookup only chooses the branch. The value
                        // returned is the list's quarterlySku field.
                        skuData = recurring.quarterlySku;
                    } else {
                        skuData = recurring.monthSku;
                    }
                }
            }
        } else {
            if (oneTime != null) {
                ServicePeriodSkuData quarterlySkuData = getSelectedOneTimeQuarterSku();
                if (isYear) {
                    skuData = oneTime.yearSku;
                } else {
                    if (quarterlySkuData != null) {
                        skuData = oneTime.quarterlySku;
                    } else {
                        skuData = oneTime.monthSku;
                    }
                }
            }
        }
        return skuData;
    }

    /**
     * Empty or null strings count as absent. Returns null when neither name is set.
     */
    public String getShowingPromotionName() {
        if (!TextUtils.isEmpty(preferredPromotionName)) {
            return preferredPromotionName;
        } else {
            if (!TextUtils.isEmpty(promotionName)) {
                return promotionName;
            } else {
                return null;
            }
        }
    }

    /**
     * Follows getServicePeriodSku's choice of SKU, except that it returns the selected quarterly
     * SKU itself rather than the quarterlySku field. Results go through checkSkuCode, so a missing
     * list or SKU yields the empty string.
     */
    public String getSkuCode(boolean isRecurring, boolean isYear) {
        if (isRecurring) {
            if (recurring == null) {
                return "";
            } else {
                if (isYear) {
                    ServicePeriodSkuData skuData = getSelectedRecurringMultiYearSku();
                    if (skuData != null) {
                        return checkSkuCode(skuData);
                    }
                    return checkSkuCode(recurring.yearSku);
                } else {
                    ServicePeriodSkuData quarterlySkuData = getSelectedRecurringQuarterSku();
                    if (quarterlySkuData != null) {
                        return checkSkuCode(quarterlySkuData);
                    }
                    return checkSkuCode(recurring.monthSku);
                }
            }
        } else {
            if (oneTime == null) {
                return "";
            } else {
                if (isYear) {
                    return checkSkuCode(oneTime.yearSku);
                } else {
                    ServicePeriodSkuData quarterlySkuData = getSelectedOneTimeQuarterSku();
                    if (quarterlySkuData != null) {
                        return checkSkuCode(quarterlySkuData);
                    }
                    return checkSkuCode(oneTime.monthSku);
                }
            }
        }
    }

    /**
     * Same four-way choice as skuRealPrice, followed by a price lookup by payment way. A missing
     * real price returns 0, the same as a zero price.
     */
    public int getSkuRealPrice(boolean isRecurring, boolean isYear, PaymentWay paymentWay) {
        SkuRealPrice skuRealPrice = null;
        if (isRecurring) {
            if (isYear) {
                skuRealPrice = getRecurringYearSkuRealPrice();
            } else {
                skuRealPrice = getRecurringMonthSkuRealPrice();
            }
        } else {
            if (isYear) {
                skuRealPrice = getOneTimeYearSkuRealPrice();
            } else {
                skuRealPrice = getOneTimeMonthSkuRealPrice();
            }
        }

        if (skuRealPrice == null) {
            return 0;
        }

        return skuRealPrice.getPriceByPaymentWay(paymentWay);
    }

    /**
     * @param isRecurring 是否连续包月
     * @param isYear      是否年包
     * @return 余额是否足够支付
     */
    public boolean isBalancePayEnable(boolean isRecurring, boolean isYear) {
        // Without wallet balance info, balance payment is reported as unavailable.
        BalanceInfo balanceInfo = WalletManager.getInstance().getBalanceInfo();
        if (balanceInfo == null) {
            return false;
        }

        // Enabled when the wallet's nonITunesBalanceInCents is at least the balance-pay price.
        // Equality counts, so 3000 against 3000 is true.
        return (WalletManager.getInstance().getBalanceInfo().nonITunesBalanceInCents >= balancePayPrice(isRecurring, isYear));
    }

    /**
     * @param isRecurring 是否连续包月
     * @param isYear      是否年包
     * @return 是否展示余额支付按钮
     */
    public boolean isBalancePayVisible(Boolean isYear, Boolean isRecurring) {
        // The Boolean arguments are unboxed, so null would throw. Parameters arrive year-first,
        // while getIncentiveData takes recurring first. Visible exactly when the resolved
        // incentive list has a non-null balancepay.
        IncentiveListModel incentiveListModel = getIncentiveData(isRecurring, isYear);

        if (incentiveListModel != null && incentiveListModel.balancepay != null) {
            return true;
        }
        return false;
    }

    /**
     * The *Enable getters mirror the SKU's selectable flag and give false when the list or SKU is
     * missing.
     */
    public boolean isOneTimeMonthSkuEnable() {
        boolean value = false;
        if (oneTime != null && oneTime.monthSku != null) {
            value = oneTime.monthSku.selectable;
        }
        return value;
    }

    public boolean isOneTimeYearSkuEnable() {
        boolean value = false;
        if (oneTime != null && oneTime.yearSku != null) {
            value = oneTime.yearSku.selectable;
        }
        return value;
    }

    /**
     * Reports the month SKU's own isRecurring flag, or false when absent.
     */
    public boolean isRecurringMonth() {
        boolean result = false;
        if (recurring != null && recurring.monthSku != null)
            result = recurring.monthSku.isRecurring;
        return result;
    }

    /**
     * Selected requires all three flags on the month SKU: isRecurring, selectable and selected.
     */
    public boolean isRecurringMonthSelected() {
        boolean value = false;
        if (recurring != null && recurring.monthSku != null) {
            value = recurring.monthSku.isRecurring && recurring.monthSku.selectable && recurring.monthSku.selected;
        }
        return value;
    }

    public boolean isRecurringMonthSkuEnable() {
        boolean value = false;
        if (recurring != null && recurring.monthSku != null) {
            value = recurring.monthSku.selectable;
        }
        return value;
    }

    /**
     * A discount means the payment way's IncentiveModel on the resolved SKU has a non-empty
     * amountSaved. Any missing link gives false.
     */
    public boolean isRecurringServicePeriodSkuDiscount(boolean isRecurring, boolean isYear, PaymentWay paymentWay) {
        ServicePeriodSkuData skuData = getServicePeriodSku(isRecurring, isYear);
        if (skuData != null) {
            IncentiveListModel incentiveListModel = skuData.incentive;
            if (incentiveListModel != null) {
                IncentiveModel incentiveModel = incentiveListModel.findIncentiveModelByPaymentWay(paymentWay);
                if (incentiveModel != null) {
                    return !TextUtils.isEmpty(incentiveModel.amountSaved);
                }
            }
        }
        return false;
    }

    public boolean isRecurringYear() {
        boolean result = false;
        if (recurring != null && recurring.yearSku != null)
            result = recurring.yearSku.isRecurring;
        return result;
    }

    /**
     * Same three-flag rule as the recurring month, applied to the year SKU.
     */
    public boolean isRecurringYearSelected() {
        boolean value = false;
        if (recurring != null && recurring.yearSku != null) {
            value = recurring.yearSku.isRecurring && recurring.yearSku.selectable && recurring.yearSku.selected;
        }
        return value;
    }

    public boolean isRecurringYearSkuEnable() {
        boolean value = false;
        if (recurring != null && recurring.yearSku != null) {
            value = recurring.yearSku.selectable;
        }
        return value;
    }

    /**
     * Takes isYear first, unlike getIncentiveData and getServicePeriodSku, which take isRecurring
     * first. Null when the chosen getter finds no real price.
     */
    public SkuRealPrice skuRealPrice(boolean isYear, boolean isRecurring) {
        if (isRecurring) {
            if (isYear) {
                return getRecurringYearSkuRealPrice();
            } else {
                return getRecurringMonthSkuRealPrice();
            }
        } else {
            if (isYear) {
                return getOneTimeYearSkuRealPrice();
            } else {
                return getOneTimeMonthSkuRealPrice();
            }
        }
    }

    /**
     * Resets each SKU's selected flag to defaultSelected. Multi-year SKUs are reset only when the
     * cashier SKU list is on, while year, month and quarterly SKUs are always reset.
     */
    public void updateInitSelectedStatus() {
        if (recurring != null) {
            if (enable2022Double11SkuList()) {
                if (recurring.tenYearsSku != null) {
                    recurring.tenYearsSku.selected = recurring.tenYearsSku.defaultSelected;
                }
                if (recurring.fiveYearsSku != null) {
                    recurring.fiveYearsSku.selected = recurring.fiveYearsSku.defaultSelected;
                }
                if (recurring.threeYearsSku != null) {
                    recurring.threeYearsSku.selected = recurring.threeYearsSku.defaultSelected;
                }
                if (recurring.twoYearsSku != null) {
                    recurring.twoYearsSku.selected = recurring.twoYearsSku.defaultSelected;
                }
            }
            if (recurring.yearSku != null) {
                recurring.yearSku.selected = recurring.yearSku.defaultSelected;
            }

            if (recurring.monthSku != null) {
                recurring.monthSku.selected = recurring.monthSku.defaultSelected;
            }

            if (recurring.quarterlySku != null) {
                recurring.quarterlySku.selected = recurring.quarterlySku.defaultSelected;
            }
        }

        if (oneTime != null) {
            if (enable2022Double11SkuList()) {
                if (oneTime.tenYearsSku != null) {
                    oneTime.tenYearsSku.selected = oneTime.tenYearsSku.defaultSelected;
                }
                if (oneTime.fiveYearsSku != null) {
                    oneTime.fiveYearsSku.selected = oneTime.fiveYearsSku.defaultSelected;
                }
                if (oneTime.threeYearsSku != null) {
                    oneTime.threeYearsSku.selected = oneTime.threeYearsSku.defaultSelected;
                }
                if (oneTime.twoYearsSku != null) {
                    oneTime.twoYearsSku.selected = oneTime.twoYearsSku.defaultSelected;
                }
            }
            if (oneTime.yearSku != null) {
                oneTime.yearSku.selected = oneTime.yearSku.defaultSelected;
            }

            if (oneTime.monthSku != null) {
                oneTime.monthSku.selected = oneTime.monthSku.defaultSelected;
            }

            if (oneTime.quarterlySku != null) {
                oneTime.quarterlySku.selected = oneTime.quarterlySku.defaultSelected;
            }
        }

        // Without the cashier list, this guarantees a selection. The first existing SKU, in the
        // order given below, is forced to selected if it is not already. Both recurring and
        // oneTime must be non-null here.
        if (!enable2022Double11SkuList()) {
            boolean hasRecurringYear = recurring.yearSku != null;
            boolean hasRecurringMonth = recurring.monthSku != null;
            boolean hasOneTimeYear = oneTime.yearSku != null;
            boolean hasOneTimeMonth = oneTime.monthSku != null;
            boolean recurringYearHasSelectedSku;
            boolean recurringMonthHasSelectedSku;
            boolean oneTimeYearHasSelectedSku;
            boolean oneTimeMonthHasSelectedSku;

            // Forcing does not clear other flags. For example, if the recurring year exists but is
            // not default-selected while the one-time month is, both end up selected, and
            // getSelectedServicePeriodSkuData then returns the recurring year.
            recurringYearHasSelectedSku = hasRecurringYear && recurring.yearSku.selected;
            recurringMonthHasSelectedSku = hasRecurringMonth && recurring.monthSku.selected;
            oneTimeYearHasSelectedSku = hasOneTimeYear && oneTime.yearSku.selected;
            oneTimeMonthHasSelectedSku = hasOneTimeMonth && oneTime.monthSku.selected;

            // 按连续年、连续月、一次年、一次月的顺序，确保第一个存在的周期被选中。
            if (hasRecurringYear) {
                if (!recurringYearHasSelectedSku) {
                    recurring.yearSku.selected = true;
                }
            } else if (hasRecurringMonth) {
                if (!recurringMonthHasSelectedSku) {
                    recurring.monthSku.selected = true;
                }
            } else if (hasOneTimeYear) {
                if (!oneTimeYearHasSelectedSku) {
                    oneTime.yearSku.selected = true;
                }
            } else if (hasOneTimeMonth) {
                if (!oneTimeMonthHasSelectedSku) {
                    oneTime.monthSku.selected = true;
                }
            }
        }


    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Booleans travel as bytes, where
     * non-zero means true. Both period lists are read with ServicePeriodListSkuData's class
     * loader.
     */
    protected ServiceLevelSkuData(Parcel in) {
        serviceLevel = in.readInt();
        selectable = in.readByte() != 0;
        defaultSelected = in.readByte() != 0;
        promotionName = in.readString();
        oneTime = in.readParcelable(ServicePeriodListSkuData.class.getClassLoader());
        recurring = in.readParcelable(ServicePeriodListSkuData.class.getClassLoader());
        preferredPromotionName = in.readString();
        bannerUrl = in.readString();
        isSuperVip = in.readByte() != 0;
        cashierType = in.readInt();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to report.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(serviceLevel);
        dest.writeByte((byte) (selectable ? 1 : 0));
        dest.writeByte((byte) (defaultSelected ? 1 : 0));
        dest.writeString(promotionName);
        dest.writeParcelable(oneTime, flags);
        dest.writeParcelable(recurring, flags);
        dest.writeString(preferredPromotionName);
        dest.writeString(bannerUrl);
        dest.writeByte((byte) (isSuperVip ? 1 : 0));
        dest.writeInt(cashierType);
    }

    /**
     * CREATOR is the static Parcelable factory Android uses to rebuild instances and arrays of
     * this class from a Parcel.
     */
    public static final Creator<ServiceLevelSkuData> CREATOR = new Creator<ServiceLevelSkuData>() {
        @Override
        public ServiceLevelSkuData createFromParcel(Parcel in) {
            return new ServiceLevelSkuData(in);
        }

        @Override
        public ServiceLevelSkuData[] newArray(int size) {
            return new ServiceLevelSkuData[size];
        }
    };
}
