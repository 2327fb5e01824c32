/*
 * Sends share analytics events to Tracker under the "discover" category, with action
 * "shitang_share" or "shitang_social". trackEvent builds the extras from non-null arguments and
 * logs a summary through ShareImageHelper.logShareInfo. The other functions fill in the label,
 * action and user id before delegating to it.
 */
package com.obnevio.discoveryinxiang.util

import com.obnevio.discoveryinxiang.util.UserInfoManager
import com.evernote.client.tracker.Tracker
import com.evernote.util.AccountUtils

object ShareTracker {

    fun trackEvent(
        label: String,
        action: String,
        source: String? = null,
        to: String? = null,
        hasCustomContent: Boolean? = null,
        userId: String? = null,
        ver: String? = null
    ) {
        // Only non-null arguments become extras, with custom_content as "1" or "0"; for example,
        // source "feed" and hasCustomContent false give source=feed and custom_content=0.
        val extra = HashMap<String, String>()
        source?.let {
            extra["source"] = it
        }
        userId?.let {
            extra["userid"] = it
        }
        to?.let {
            extra["to"] = it
        }
        hasCustomContent?.let {
            extra["custom_content"] = if (it) "1" else "0"
        }

         ver?.let {
             extra["ver"] = ver }

        // Null arguments show as "null" in this log line, and ver is not included.
        with(ShareImageHelper) {
            ("label:" + label + ";action:" + action + ";source:" + source + ";to:" + to + ";hasCustomContent:" + hasCustomContent + ";userId:" + userId).logShareInfo()
        }
        Tracker.trackEvent("discover", action, label, null, extra)
    }

    fun trackShareButtonClick(userId: String?) {
        trackShitangShare("click_share_button", userId)
    }

    fun trackShareWithSource(source: String?, ver: String?) {
        trackEvent("click_share_button", "shitang_share", source = source, userId = UserInfoManager.getInstance().encryptedUserId, ver = ver)
    }

    fun trackNullFanEvent(label: String) {
        // "nullfan" is recorded as the source.
        trackShitangShare(label, "nullfan")
    }

    fun trackShitangShare(
        label: String,
        source: String? = null,
        to: String? = null,
        hasCustomContent: Boolean? = null
    ) {
        // The user id comes from the current account.
        val userId = AccountUtils.accountManager().currentAccount().getUserId().toString()
        trackEvent(label, "shitang_share", source, to, hasCustomContent, userId = userId)
    }

    fun trackSocialEvent(label: String, to: String?, userId: String?, ver: String?) {
        trackEvent(label, "shitang_social", to, userId = userId, ver = ver)
    }

}
