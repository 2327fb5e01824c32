package com.obnevio.peltelio.ai.view

interface ComposerCallback {
    fun onWriteResult(content: String)
    /**
     * requestId is null when the status is an error message.
     */
    fun onStatusChange(status: String, requestId: String?)
    fun onContinue()
    fun onDismiss()
    fun onPaywall()
    /** The service refused the request for the user's quota (error 1004 in commercial mode). */
    fun showPaywall()
    /** The service answered 403 (forbidden) for the request. */
    fun onForbidden()
}
