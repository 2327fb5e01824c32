/*
 * Supplies the offer code as an injectable value, read from the string extras of the intent of the
 * interstitial activity that the provider yields.
 */
package com.evernote.messages

import javax.inject.Provider

class OfferCodeProvider(private val activityProvider: Provider<InterstitialActivity>) : Provider<Any> {

    companion object {
        @JvmStatic
        fun getOfferCode(activity: InterstitialActivity): String {
            val offerCode = activity.intent.getStringExtra("OFFER_CODE_INTENT_EXTRA")
            // A missing extra yields an empty string, so the code is never null.
            return offerCode ?: ""
        }
    }

    override fun get(): Any {
        return getOfferCode(activityProvider.get())
    }
}
