/*
 * Shows a Snackbar on the given root view and turns the way it is dismissed into a single
 * ActionSubmitResult.
 */
package com.evernote.android.ce.event

import android.view.View
import com.evernote.android.ce.binding.ActionSubmitResult
import com.google.android.material.snackbar.Snackbar
import com.jakewharton.rxbinding2.support.design.widget.dismisses
import com.jakewharton.rxbinding2.view.detaches
import io.reactivex.BackpressureStrategy
import io.reactivex.Single
import rx.android.AndroidSchedulers

class SnackbarActionNotificationFactory(private val snackbarRoot: View) :
  ActionNotificationFactory {

  override fun showNotification(
    request: ActionNotificationRequest,
    duration: Long
  ): Single<ActionSubmitResult> {
    // Captured so doOnDispose can hide the Snackbar; it stays null if disposal happens before the
    // Snackbar is created.
    var snackbarRef: Snackbar? = null
    return Single.fromCallable {
      val snackbar = toSnackbar(request, duration)
      snackbar.show()
      snackbarRef = snackbar
      snackbar
    }
      .subscribeOn(AndroidSchedulers.mainThread())
      .flatMap { snackbar ->
        snackbar.dismisses()
          .map { event ->
            when (event) {
              // Only a dismissal by the action button counts as ACTION. Timeouts, swipes and other
              // dismissals give CANCELLED, as does a stream that ends without an event.
              Snackbar.Callback.DISMISS_EVENT_ACTION -> ActionSubmitResult.ACTION
              else -> ActionSubmitResult.CANCELLED
            }
          }
          .first(ActionSubmitResult.CANCELLED)
      }
      .takeUntil(snackbarRoot.detaches().toFlowable(BackpressureStrategy.DROP))
      .doOnDispose { snackbarRef?.dismiss() }
      .observeOn(AndroidSchedulers.mainThread())
  }

  private fun toSnackbar(request: ActionNotificationRequest, duration: Long): Snackbar {
    return Snackbar.make(snackbarRoot, request.messageText, duration.toInt()).apply {
      request.actionText?.let {
        // The listener is empty because an action press is detected through the
        // DISMISS_EVENT_ACTION dismiss event; setAction is still needed so the button appears.
        setAction(it) {
          // do nothing; catch action by events
        }
      }
    }
  }
}
