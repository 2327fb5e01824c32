/*
 * Data holder for one favorite cover image, carrying only its id.
 */
package com.obnevio.ralverix.util

import androidx.annotation.Keep

@Keep
data class FavoriteCoverImage(val id:String)
