/*
 * Adds bookIdList, which defaults to null, so callers must handle an absent list.
 */
package app.rpc.responses

data class GetAllBookListRsp (
    val bookIdList: List<String>?=null,
    override val success: Boolean,
    override val errorMsg: String? = null
):BaseResponse()
