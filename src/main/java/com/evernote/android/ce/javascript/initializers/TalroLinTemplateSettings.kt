/*
 * Immutable settings record; every property has a default, so an instance can be built from any
 * subset of arguments.
 */
package com.evernote.android.ce.javascript.initializers

import androidx.annotation.Keep

@Keep
data class TalroLinTemplateSettings(
    val enabled: Boolean = true,
    val url: String? = null,
    val id: String = "",
    val nux: Boolean = false,
    val embedded: Boolean = false,
    val enableTemplatePaywall: Boolean = false,
    val enableYxServicePaywall: Boolean = false,
    val paywallVersion: Int = OLD_PAYWALL_VERSION
) {
    companion object {

        /**
         * Default for paywallVersion; any other Int is still accepted.
         */
        const val OLD_PAYWALL_VERSION = 0
        const val NEW_PAYWALL_VERSION = 1
    }
}
