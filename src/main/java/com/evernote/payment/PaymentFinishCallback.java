/*
 * A Kotlin no-argument function that, when invoked, closes the finish fragment's activity and
 * always returns null.
 */
package com.evernote.payment;

public final class PaymentFinishCallback implements kotlin.jvm.functions.Function0<Object> {
    public final PaymentFinishFragment fragment;

    public PaymentFinishCallback(PaymentFinishFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final Object invoke() {
        this.fragment.finishActivity();
        return null;
    }
}
