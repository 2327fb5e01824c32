/*
 * Common RPC response shape: success flag, optional error message, and a payload that defaults to
 * null.
 */
package app.rpc.responses

abstract class BaseResponse{
    abstract val success: Boolean
    abstract val errorMsg: String?
    open val data:Any?=null
}
