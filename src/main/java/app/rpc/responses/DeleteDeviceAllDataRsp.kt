/*
 * A reply with no payload, holding just success and an optional error message.
 */
package app.rpc.responses

data class DeleteDeviceAllDataRsp(
    override val success: Boolean,
    override val errorMsg: String? = null
) : BaseResponse()
