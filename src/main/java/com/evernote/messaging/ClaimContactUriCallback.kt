package com.evernote.messaging

/**
 * Callback invoked with the [ClaimContactUriBrokerActivity] handling a claim contact URI.
 */
interface ClaimContactUriCallback {
    /**
     * Receives the broker activity itself rather than the URI it handles.
     */
    fun onClaimContactUri(activity: ClaimContactUriBrokerActivity)
}
