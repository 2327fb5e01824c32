/*
 * Response whose ignorePageSet flag defaults to true when not passed.
 */
package app.rpc.responses

data class GetDeviceIgnorePageSetRsp(
    val ignorePageSet: Boolean = true,
    override val success: Boolean,
    override val errorMsg: String? = null
) : BaseResponse()
