package com.obnevio.peltelio.note

import app.net.callback.ResponseHandler as Callback

class NoOpCallback(
    private val fragment: PelteLioFragment,
) : Callback() {
    /**
     * Calling either has no effect and returns Unit.
     */
    override fun onSuccess(statusCode: Int, body: String?) = Unit
    override fun onFailure(statusCode: Int, message: String?) = Unit
}
