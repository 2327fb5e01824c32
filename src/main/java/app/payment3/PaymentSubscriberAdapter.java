/*
 * Bridges the AccessibilityHelper callback to an RxJava emitter: a loaded payment info becomes
 * onNext and a load failure becomes onError. No method here calls onComplete.
 */
package app.payment3;

import com.evernote.paymentNew.PayTab.base.model.BasePaymentInfo;

import io.reactivex.ObservableEmitter;

import cashier.AccessibilityHelper;
import cashier.PaymentInfoProvider;

class PaymentSubscriberAdapter implements AccessibilityHelper {
    ObservableEmitter subscriber;
    Class infoClass;
    PaymentSubscriberAdapter(Class infoClass, ObservableEmitter subscriber) {
        this.infoClass = infoClass;
        this.subscriber = subscriber;
    }
    
    @Override
    public Class<? extends BasePaymentInfo> getPaymentInfoClass() {
        return infoClass;
    }
    
    @Override
    public void onDisplayDataLoaded(PaymentInfoProvider iPaymentInfo) {
        subscriber.onNext(iPaymentInfo);
    }

    @Override
    public void onDisplayDataLoadFailed(int statusCode, String error) {
        // The status code is dropped; only the error text reaches the Throwable message, and for a
        // parse failure that text is the exception message.
        subscriber.onError(new Throwable(error));
    }
    
}
