/*
 * Carries the unsynced book list as strings, with the shared success flag; the list is null when
 * not supplied.
 */
package app.rpc.responses

data class GetUnSyncedBookListRsp(val unSyncedBookList: List<String>? = null,
                             override val success:Boolean,
                             override val errorMsg: String?=null): BaseResponse()
