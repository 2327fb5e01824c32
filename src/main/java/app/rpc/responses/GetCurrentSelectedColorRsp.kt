/*
 * Response carrying a nullable selected color Int, which stays null unless set.
 */
package app.rpc.responses

data class GetCurrentSelectedColorRsp(
    val currentSelectedColor: Int? = null,
    override val success: Boolean,
    override val errorMsg: String? = null
) : BaseResponse()
