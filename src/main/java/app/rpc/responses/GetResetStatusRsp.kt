/*
 * Carries the reset status; isReset defaults to false when it is omitted.
 */
package app.rpc.responses

data class GetResetStatusRsp(val isReset:Boolean=false,
                        override val success:Boolean,
                        override val errorMsg: String?=null): BaseResponse()
