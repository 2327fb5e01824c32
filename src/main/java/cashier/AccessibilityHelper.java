package cashier;

import com.evernote.paymentNew.PayTab.base.model.BasePaymentInfo;

/**
 * Receives the payment info that the payment flow loads for a screen: the class the JSON result is read into, then either
 * the loaded info or the failure's status code and message.
 */
public interface AccessibilityHelper {

    Class<? extends BasePaymentInfo> getPaymentInfoClass();

    void onDisplayDataLoaded(PaymentInfoProvider info);

    void onDisplayDataLoadFailed(int statusCode, String error);
}
