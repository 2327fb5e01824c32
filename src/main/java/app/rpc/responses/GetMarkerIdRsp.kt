/*
 * Response with a nullable id; errorMsg comes before success, so positional arguments must follow
 * that order.
 */
package app.rpc.responses

data class GetMarkerIdRsp(
    val id:String? = null,
    override val errorMsg: String? = null,
    override val success: Boolean
):BaseResponse()
