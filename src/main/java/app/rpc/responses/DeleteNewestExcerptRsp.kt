/*
 * Success flag plus an optional error message; data stays null from the base class.
 */
package app.rpc.responses

data class DeleteNewestExcerptRsp (
    override val success: Boolean,
    override val errorMsg: String? = null
):BaseResponse()
