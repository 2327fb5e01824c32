package com.evernote.paymentNew.PayTab.base;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Deferred callback that submits the payment on the wrapped fragment and always yields Unit (ViVoDialog's agree callback).
 */
public final class BasePaymentFragmentAction implements Function0<Unit> {
   public final BasePaymentFragment fragment;

   @Override
   public final Unit invoke() {
      BasePaymentFragment target = this.fragment;
      int defaultValue = BasePaymentFragment.DEFAULT_INT_VALUE;
      target.submitPayment();
      return Unit.INSTANCE;
   }

   public BasePaymentFragmentAction(BasePaymentFragment fragment) {
      this.fragment = fragment;
   }
}
