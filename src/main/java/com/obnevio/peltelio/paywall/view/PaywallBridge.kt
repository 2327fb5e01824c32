/*
 * Forwards commands from paywall web page JavaScript to a PaywallCallback, one callback method per
 * command; unknown commands, or a null callback, are ignored. Keep and SerializedName preserve the
 * JSON names that Gson reads into UpgradeType.
 */
package com.obnevio.peltelio.paywall.view

import android.webkit.JavascriptInterface
import androidx.annotation.Keep
import com.google.gson.Gson

class PaywallBridge(private var callback: PaywallCallback? = null) {

    @Keep
    data class UpgradeType(
        @field:com.google.gson.annotations.SerializedName(value = "type") val type: Int?,
        @field:com.google.gson.annotations.SerializedName(value = "promoCode") val promoCode: String?
    )

    interface PaywallCallback {
        fun onFreeTrial()
        fun onUpgrade(type: UpgradeType)
        fun onReady()
        fun cancel()
    }

    /**
     * WebView calls this on its own background thread, not on the main thread.
     */
    @JavascriptInterface
    fun handleJavascriptEvent(command: String, extra: String) {
        when (command) {
            "freetrail" -> {
                callback?.onFreeTrial()
            }
            "upgrade" -> {
                // A parse failure yields type 2 with an empty promo code instead.
                val upgradeType = runCatching {
                    Gson().fromJson(extra, UpgradeType::class.java)
                }.getOrDefault(UpgradeType(2, ""))
                callback?.onUpgrade(upgradeType)
            }
            "ready" -> {
                callback?.onReady()
            }
            "cancel" -> {
                callback?.cancel()
            }
        }
    }

}
