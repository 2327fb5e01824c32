package com.evernote.payment;

/**
 * Lets a pro fragment be finished through a no-argument callback.
 */
public final class PaymentFinishProCallback implements bt.a_2 {
    public final PaymentFinishFragmentPro fragment;

    public PaymentFinishProCallback(PaymentFinishFragmentPro fragment) {
        this.fragment = fragment;
    }

    @Override
    public final Object invoke() {
        // The return value is always null.
        PaymentFinishFragmentPro.finishFragment(this.fragment);
        return null;
    }
}
