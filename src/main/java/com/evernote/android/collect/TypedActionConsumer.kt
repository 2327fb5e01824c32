/*
 * Passes a value from an Rx stream either to a Kotlin function or to a
 * ConfirmationHelper.Callback, with kind choosing which cast is applied.
 */
package com.evernote.android.collect

import com.evernote.AppPrefs
import confirmation.ConfirmationHelper
import io.reactivex.functions.Consumer
import tracking.EventTracker

/**
 * Adapts either a Kotlin function (kinds 0 to 11) or a [ConfirmationHelper.Callback] (any other kind)
 * to a [Consumer].
 */
internal class TypedActionConsumer(@JvmField val action: Any?, @JvmField val kind: Int) : Consumer<Any?> {
    @Suppress("UNCHECKED_CAST")
    override fun accept(t: Any?) {
        when (kind) {
            in 0..11 -> (action as (Any?) -> Any?)(t)
            else -> {
                val callback = action as ConfirmationHelper.Callback
                // Callback kinds need a Boolean value: true confirms, tracks an event and stores 1
                // as the confirmation result, while false only cancels.
                if (t as Boolean) {
                    callback.onConfirmed()
                    EventTracker.track("")
                    AppPrefs.confirmationResult.setValue(1)
                } else {
                    callback.onCancelled()
                }
            }
        }
    }
}
