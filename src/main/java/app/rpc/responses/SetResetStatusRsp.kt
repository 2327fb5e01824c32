/*
 * Payload-free response holding only the success flag and optional errorMsg.
 */
package app.rpc.responses

data class SetResetStatusRsp(
    override val success: Boolean,
    override val errorMsg: String? = null
) : BaseResponse()
