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
}
