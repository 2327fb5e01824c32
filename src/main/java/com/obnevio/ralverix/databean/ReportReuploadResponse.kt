/*
 * Holds one nullable common response; @Keep spares it from code shrinking.
 */
package com.obnevio.ralverix.databean

import androidx.annotation.Keep

@Keep
data class ReportReuploadResponse(var commonResponse: CommonResponse? = null)
