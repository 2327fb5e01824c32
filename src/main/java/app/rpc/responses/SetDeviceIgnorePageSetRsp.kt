/*
 * A success flag and a nullable error message that defaults to null.
 */
package app.rpc.responses

data class SetDeviceIgnorePageSetRsp (
    override val success: Boolean,
    override val errorMsg: String? = null
):BaseResponse()
