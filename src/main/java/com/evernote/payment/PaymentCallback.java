package com.evernote.payment;

/**
 * Receives the stages of a payment: start, order info ready, result, error and cancel.
 */
public interface PaymentCallback
{

    public abstract void onPayError(String error, String msg);

    public abstract void onPayResult(int type);

    public abstract void onPayStart();

    public abstract void onPaymentInfoReady(PaymentOrder paymentInfo);

    public abstract void onPayCancel();
}
