package com.obnevio.cyrilin.net.model

import androidx.annotation.Keep
import com.obnevio.ralverix.bean.CommonResponse

/**
 * Reply of the marker service calls (CyriLinApi): the common status block and the call's data.
 * A reply counts as a success only with status code 0, as for the other replies of this service
 * (CyriLinRenameResponse).
 */
@Keep
data class BaseNetModel<T>(val status: CommonResponse?, val data: T?) {
    fun isSuccess(): Boolean = status?.code == 0
}
