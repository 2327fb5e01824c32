/*
 * Carries one page's rotation degrees with its notebook guid and cover type.
 */
package com.obnevio.ralverix.bean

import androidx.annotation.Keep

@Keep
data class PageRotationDegreesInfo(
    val notebookGuid: String,
    val pageGuid: String,
    val degreeRotation: Int,
    val coverType: Int
)
