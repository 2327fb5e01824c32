/*
 * Holds only a success flag and an optional error message; there is no data.
 */
package app.rpc.responses

data class SetColorsToDeviceRsp (
    override val success: Boolean,
    override val errorMsg: String? = null
):BaseResponse()
