/*
 * Carries the remaining storage as a Long, which is null when not supplied.
 */
package app.rpc.responses

data class GetRemainStorageRsp(val remainStorage:Long?=null,override val success: Boolean,override val errorMsg: String? = null): BaseResponse()
