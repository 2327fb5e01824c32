/*
 * A response without a payload: success plus an optional error message.
 */
package app.rpc.responses

data class SetDeviceIsAutoScreenOnRsp (
    override val success: Boolean,
    override val errorMsg: String? = null
):BaseResponse()
