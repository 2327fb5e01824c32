/*
 * Reacts to a free-trial start result. Any error shows an error toast and takes precedence over
 * the result; false shows a not-available toast and dismisses the card; true or null does nothing.
 */
package com.evernote.payment.unpaid

import com.evernote.util.ToastUtils
import com.obnevio.R

internal class FreeTrialResultHandler(
    private val card: RemindUnpaidCardHelper.FreeTrialCard
) : (Boolean?, Throwable?) -> Unit {
    override fun invoke(startResult: Boolean?, error: Throwable?) {
        if (error != null) {
            ToastUtils.show(R.string.free_trial_error)
        } else if (startResult == false) {
            ToastUtils.show(R.string.free_trial_not_available)
            card.dismiss()
        }
    }
}
