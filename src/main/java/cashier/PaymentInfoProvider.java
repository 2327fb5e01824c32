package cashier;

import com.evernote.ui.new_tier.PaymentWay;
import com.evernote.ui.new_tier.ServiceLevelSkuData;

/**
 * The payment screen's view of the loaded payment info (BasePaymentInfo and its per-product subclasses): prices, texts and
 * switches of the year and month SKUs for a payment way, and whether recurring and balance payment apply.
 */
public interface PaymentInfoProvider {

    int balancePayPrice(boolean yearly, boolean recurring);

    String bonusDesc(boolean yearly, boolean recurring, PaymentWay paymentWay);

    String creditAmount(boolean yearly, boolean recurring, PaymentWay paymentWay);

    String finalOrderExplain(boolean yearly, boolean recurring, PaymentWay paymentWay, String yearSkuPrice, String cycleDesc,
            String discountPrice);

    String finalOrderTips(boolean yearly, boolean recurring, PaymentWay paymentWay);

    boolean isBalancePayEnable(boolean yearly, boolean recurring);

    boolean isBalancePayVisible(boolean yearly, boolean recurring);

    boolean isFinalOrderExplainVisible(boolean yearly, boolean recurring, PaymentWay paymentWay);

    boolean isFinalOrderPaymentVisible(boolean yearly, boolean recurring, PaymentWay paymentWay);

    boolean isMonthSkuVisible(boolean recurring, PaymentWay paymentWay);

    boolean isRecurringCheckOn(boolean yearly, boolean recurring);

    boolean isRecurringEnable(boolean yearly, boolean recurring);

    boolean isYearSkuVisible(boolean recurring, PaymentWay paymentWay);

    String monthCount(boolean yearly, boolean recurring, PaymentWay paymentWay);

    String monthSkuPromotionDesc(boolean recurring, PaymentWay paymentWay);

    int realPriceByPaymentWay(boolean yearly, boolean recurring, PaymentWay paymentWay);

    boolean removeSuffix(boolean yearly, boolean recurring, PaymentWay paymentWay);

    String skuCode(boolean yearly, boolean recurring);

    String skuDiscountPrice(boolean yearly, boolean recurring, PaymentWay paymentWay);

    String skuPrice(boolean yearly, boolean recurring, PaymentWay paymentWay);

    String yearSkuPromotionDesc(boolean recurring, PaymentWay paymentWay);

    boolean isProBannerVisible();

    boolean isSupport();

    String proBannerContent();

    String proBannerDeepLink();

    String proBannerPromoContent();

    String redemptionCode();

    ServiceLevelSkuData targetSkuData();

    String unSupportText();
}
