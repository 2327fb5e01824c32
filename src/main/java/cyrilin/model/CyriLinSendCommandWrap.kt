/*
 * Pairs a Bluetooth request with an optional result callback and gives the pair value semantics.
 * Equality and hashing use both the request and the callback, and a null callback hashes as 0.
 */
package cyrilin.model

import app.ble.request.BleRequest
import app.rpc.responses.BaseResponse
import com.obnevio.cyrilin.ble.ResultCallback

class CyriLinSendCommandWrap<out RequestT : BleRequest, out ReturnT: BaseResponse>(
    val req: RequestT,
    val callback: ResultCallback<@UnsafeVariance ReturnT>?
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CyriLinSendCommandWrap<*, *>) return false

        if (req != other.req) return false
        if (callback != other.callback) return false

        return true
    }

    override fun hashCode(): Int {
        var result = req.hashCode()
        result = 31 * result + (callback?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String =
        "CyriLinSendCommandWrap(req=$req, callback=$callback)"

}
