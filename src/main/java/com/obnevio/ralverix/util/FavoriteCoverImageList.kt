/*
 * Response bean that extends CommonResponseBean with a nullable list of favorite cover images.
 */
package com.obnevio.ralverix.util

import androidx.annotation.Keep
import com.obnevio.ralverix.bean.CommonResponseBean
import java.util.ArrayList

@Keep
data class FavoriteCoverImageList(val images:ArrayList<FavoriteCoverImage>?) : CommonResponseBean()
