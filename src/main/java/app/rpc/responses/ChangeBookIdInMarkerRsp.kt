/*
 * Response that carries only a success flag and an optional error message.
 */
package app.rpc.responses

data class ChangeBookIdInMarkerRsp (
    override val success: Boolean,
    override val errorMsg: String? = null
) : BaseResponse()
