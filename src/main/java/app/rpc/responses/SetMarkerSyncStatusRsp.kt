/*
 * Holds only success and an optional error message that defaults to null.
 */
package app.rpc.responses

data class SetMarkerSyncStatusRsp(
    override val success: Boolean,
    override val errorMsg: String? = null
) : BaseResponse()
