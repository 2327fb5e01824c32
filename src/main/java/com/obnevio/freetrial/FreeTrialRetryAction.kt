/*
 * Retry callback; invoking it restarts the fragment's payment flow.
 */
package com.obnevio.freetrial

internal class FreeTrialRetryAction(private val fragment: FreeTrialFragment) :
    Function0<Unit> {
    override fun invoke() {
        fragment.beginPayment()
    }
}
