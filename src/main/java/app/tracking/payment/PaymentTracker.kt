/*
 * Sends cashier, TSD and payment events to the analytics tracker, each carrying the offer code as
 * its only dimension.
 */
package app.tracking.payment

import analytics.AnalyticsDimension
import com.evernote.client.tracker.Tracker

object PaymentTracker {

    @JvmStatic
    fun trackCashierEvent(action: String?, offerCode: String?) {
        // A null action or offer code is sent as an empty string.
        sendTrackingEvent("Cashier", action.orEmpty(), null, offerCode.orEmpty())
    }

    @JvmStatic
    fun trackTsdEvent(action: String, offerCode: String) {
        sendTrackingEvent("TSD", action, null, offerCode)
    }

    internal fun sendTrackingEvent(category: String, action: String, label: String?, ecOfferNbr: String) {
        val params = HashMap<AnalyticsDimension, String>()
        params[AnalyticsDimension.OFFER_CODE] = ecOfferNbr
        // The label sent is always the fixed string android.
        Tracker.trackEvent(category, action, "android", params, null)
    }

    @JvmStatic
    fun trackPaymentEvent(action: String, offerCode: String) {
        sendTrackingEvent("payment", action, null, offerCode)
    }
}
