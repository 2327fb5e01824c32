/*
 * Response carrying a nullable device name with success and errorMsg.
 */
package app.rpc.responses

data class GetDeviceNameRsp(
    val deviceName: String? = null,
    override val success: Boolean,
    override val errorMsg: String? = null
) : BaseResponse()
