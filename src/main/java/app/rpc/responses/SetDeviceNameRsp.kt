/*
 * Carries success and an errorMsg; data stays null from BaseResponse.
 */
package app.rpc.responses

data class SetDeviceNameRsp (
    override val success: Boolean,
    override val errorMsg: String? = null
):BaseResponse()
