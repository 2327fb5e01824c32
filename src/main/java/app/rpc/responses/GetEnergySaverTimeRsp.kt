/*
 * Response whose nullable energySaverTime defaults to 0L, not null, when omitted.
 */
package app.rpc.responses

data class GetEnergySaverTimeRsp(
    val energySaverTime: Long? = 0L,
    override val success: Boolean,
    override val errorMsg: String? = null
) : BaseResponse()
