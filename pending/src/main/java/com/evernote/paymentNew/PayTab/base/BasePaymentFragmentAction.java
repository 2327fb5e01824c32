package com.evernote.paymentNew.PayTab.base;

import app.functional.NullaryFunction;

/**
 * Deferred callback that submits the payment on the wrapped fragment and always yields null.
 */
public final class BasePaymentFragmentAction implements NullaryFunction {
   public final BasePaymentFragment fragment;

   @Override
   public final Object invoke() {
      BasePaymentFragment target = this.fragment;
      int defaultValue = BasePaymentFragment.DEFAULT_INT_VALUE;
      target.submitPayment();
      return null;
   }

   public BasePaymentFragmentAction(BasePaymentFragment fragment) {
      this.fragment = fragment;
   }
}
