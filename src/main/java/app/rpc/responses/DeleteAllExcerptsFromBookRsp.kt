/*
 * Carries only the success flag and an optional error message, which defaults to null.
 */
package app.rpc.responses

data class DeleteAllExcerptsFromBookRsp(
    override val success: Boolean,
    override val errorMsg: String? = null
) : BaseResponse()
