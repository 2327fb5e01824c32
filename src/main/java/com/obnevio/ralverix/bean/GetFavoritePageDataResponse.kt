/*
 * Response carrying page data as one nullable string, which readers must null-check.
 */
package com.obnevio.ralverix.bean

import androidx.annotation.Keep

@Keep
data class GetFavoritePageDataResponse(val data: String?): CommonResponseBean()
