/*
 * Publishes a payment result to paymentState; postValue may be called from any thread.
 */
package com.obnevio.freetrial

import com.evernote.payment.PaymentResult

fun FreeTrialViewModel.postPaymentCompletedBean(
    bean: PaymentResult
) {
    paymentState.postValue(bean)
}
