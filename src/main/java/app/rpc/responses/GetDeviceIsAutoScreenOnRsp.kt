/*
 * Response whose isAutoScreenOn flag defaults to true when not passed.
 */
package app.rpc.responses

data class GetDeviceIsAutoScreenOnRsp(
    val isAutoScreenOn: Boolean = true,
    override val success: Boolean,
    override val errorMsg: String? = null
) : BaseResponse()
