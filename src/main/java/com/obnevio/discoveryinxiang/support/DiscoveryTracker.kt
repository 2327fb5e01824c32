/*
 * Sends analytics events under the "discover" category with optional source and user id
 * parameters; the share helper fills both in, taking the user id from the current account.
 */
package com.obnevio.discoveryinxiang.support

import com.evernote.client.analytics.AnalyticsTracker
import com.evernote.util.AccountUtils

object DiscoveryTracker {
    fun sendEvent(label: String, action: String, source: String?, userId: String?) {
        // A null source or userId leaves that key out of the map instead of storing a null value.
        val params = hashMapOf<String, String>().let {
            source?.run { it["source"] = this }
            userId?.run { it["userid"] = this }
            it
        }

        AnalyticsTracker.trackEventWithParams("discover", action, label, null, params)
    }

    fun sendShareEvent(label: String) {
        sendEvent(
            label = label,
            action = "shitang_share",
            source = "nullfan",
            userId = AccountUtils.accountManager().getAccount().getUserId().toString()
        )
    }
}
