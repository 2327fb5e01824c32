/*
 * Response carrying a nullable list of Int colors with success and errorMsg.
 */
package app.rpc.responses

data class GetColorsFromDeviceRsp(
    val colors: List<Int>? = null,
    override val success: Boolean,
    override val errorMsg: String? = null
) : BaseResponse()
