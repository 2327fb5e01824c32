/*
 * Adds a nullable unSyncedNumber that defaults to 0, not null, when omitted.
 */
package app.rpc.responses

data class GetUnSyncedNumberRsp(
    val unSyncedNumber: Long? = 0,
    override val success: Boolean,
    override val errorMsg: String? = null
) : BaseResponse()
