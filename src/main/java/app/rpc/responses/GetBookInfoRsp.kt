package app.rpc.responses

import cyrilin.model.CyriLinBook

/**
 * Overrides the base data slot with a nullable CyriLinBook; null when absent.
 */
data class GetBookInfoRsp(
    override val success: Boolean,
    override val data: CyriLinBook? = null,
    override val errorMsg: String? = null
) : BaseResponse()
