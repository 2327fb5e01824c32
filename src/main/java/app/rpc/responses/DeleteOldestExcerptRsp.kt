/*
 * Holds only success and an errorMsg that defaults to null; there is no payload.
 */
package app.rpc.responses

data class DeleteOldestExcerptRsp (
    override val success: Boolean,
    override val errorMsg: String? = null
):BaseResponse()
