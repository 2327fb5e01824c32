/*
 * Response carrying a nullable Long totalSize, null unless the caller sets it.
 */
package app.rpc.responses

data class GetMarkerTotalStorageRsp(
    val totalSize: Long? = null,
    override val success: Boolean,
    override val errorMsg: String? = null
) : BaseResponse()
