/*
 * Wraps finishing the given activity as a function value, usable wherever a () -> Unit callback is
 * expected.
 */
package com.obnevio.studentcertify

class FinishActivityAction(
    private val activity: StudentCertifyPaymentActivity,
) : () -> Unit {
    override fun invoke() {
        activity.finish()
    }
}
