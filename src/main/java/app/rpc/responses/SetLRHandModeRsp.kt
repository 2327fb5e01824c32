/*
 * A payload-free reply holding success and a nullable error message.
 */
package app.rpc.responses

data class SetLRHandModeRsp(
    override val success: Boolean,
    override val errorMsg: String? = null
) : BaseResponse()
