/*
 * Response whose isLeftHandMode flag defaults to false when not passed.
 */
package app.rpc.responses

data class GetLRHandModeRsp(
    val isLeftHandMode: Boolean = false,
    override val success: Boolean,
    override val errorMsg: String? = null
) : BaseResponse()
