package app.confirmalert

import com.evernote.android.ce.binding.ConfirmAlertResult

/**
 * Callback for confirm and cancel clicks.
 */
interface ConfirmAlertListener {
  /**
   * Called when the confirm alert dialog was confirmed or cancelled.
   *
   * @param correlationId The unique id of the request
   * @param result One of [ConfirmAlertResult.CONFIRMED] or [ConfirmAlertResult.CANCELLED]
   */
  fun onConfirmAlertResult(correlationId: String, result: ConfirmAlertResult)
}
