/*
 * Page entry with an integer cover; rotation defaults to zero when not passed.
 */
package com.obnevio.ralverix.bean

import androidx.annotation.Keep

@Keep
data class FavoriteMetaPageBean(var guid: String, var cover: Int, var oriPageNumber: Int, var degreeRotation: Int = 0)
