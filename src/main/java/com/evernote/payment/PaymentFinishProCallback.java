/*
 * A Kotlin no-argument function that, when invoked, asks the Pro finish fragment to finish its
 * activity and always returns null.
 */
package com.evernote.payment;

public final class PaymentFinishProCallback implements kotlin.jvm.functions.Function0<Object> {
    public final PaymentFinishFragmentPro fragment;

    public PaymentFinishProCallback(PaymentFinishFragmentPro fragment) {
        this.fragment = fragment;
    }

    @Override
    public final Object invoke() {
        this.fragment.finishActivity();
        return null;
    }
}
