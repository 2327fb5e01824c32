package com.obnevio.peltelio.note

import app.net.callback.ResponseHandler as Callback

class NoOpCallback(
    private val fragment: PelteLioFragment,
) : Callback() {
    /**
     * Calling it has no effect and returns Unit.
     */
    override fun onCallback() = Unit
}
