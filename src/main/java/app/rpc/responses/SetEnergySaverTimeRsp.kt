/*
 * Holds a success flag and an optional error message, with no extra fields.
 */
package app.rpc.responses

data class SetEnergySaverTimeRsp(
    override val success: Boolean,
    override val errorMsg: String? = null
) : BaseResponse()
