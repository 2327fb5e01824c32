package request

import app.net.callback.ResponseHandler

/**
 * A ResponseHandler for callers that only want the reply body on success (as T); failures keep the
 * handler's (code, message) form.
 */
abstract class CallbackV3<T> : ResponseHandler() {

    abstract fun onSuccess(result: T?)

    @Suppress("UNCHECKED_CAST")
    override fun onSuccess(statusCode: Int, body: String?) {
        onSuccess(body as T?)
    }
}
