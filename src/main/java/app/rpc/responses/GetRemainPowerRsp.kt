/*
 * Carries the remaining power; remainPower is nullable, but it defaults to 0 rather than null.
 */
package app.rpc.responses

data class GetRemainPowerRsp(val remainPower:Int?=0,
                        override val success:Boolean,
                        override val errorMsg: String?=null):BaseResponse()
