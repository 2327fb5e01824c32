/*
 * A payload-free response: a success flag and a nullable error message.
 */
package app.rpc.responses

data class FactoryDataResetRsp (
    override val success: Boolean,
    override val errorMsg: String? = null
):BaseResponse()
