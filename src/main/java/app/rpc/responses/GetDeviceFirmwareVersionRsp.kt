/*
 * Response carrying a nullable firmware version string with success and errorMsg.
 */
package app.rpc.responses

data class GetDeviceFirmwareVersionRsp(
    val version: String? = null,
    override val success: Boolean,
    override val errorMsg: String? = null
) : BaseResponse()
