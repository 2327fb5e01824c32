/*
 * Handles the server reply to a pen binding request: a failure is only logged and tracked, while a
 * success stores the raw response in the presenter under the pen's Bluetooth MAC and then passes
 * the binding result on.
 */
package com.obnevio.ralverix.connect

import com.obnevio.ralverix.RalveRixTracker
import com.obnevio.ralverix.notebook.PenBindingManager

class BindPenCallback(private val presenter: RalveRixConnectPresenter, private val info: PenBindingManager) : app.net.callback.ResponseHandler() {
    override fun onFailure(
            statusCode: Int,
            error: String?
    ) {
        if (logging3.Timber.isLoggable(3, null)) logging3.Timber.log(3, null, null, "RALVERIX:::bindPen onFailure statusCode=$statusCode and error=$error")
        RalveRixTracker.trackC2 {
            action = "linkpage_bindingpen_fail"
        }
    }

    override fun onSuccess(
            statusCode: Int,
            response: String
    ) {
        if (logging3.Timber.isLoggable(4, null)) logging3.Timber.log(4, null, null, "RALVERIX:::bindPen onSuccess response=$response")
        // Keyed by MAC, so binding the same pen again overwrites its earlier response.
        presenter.penInfoMap[info.mBTMac] = response
        presenter.bindPenResponse(info, response, true)
    }
}
