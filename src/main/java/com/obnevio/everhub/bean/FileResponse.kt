/*
 * Holds a file reply's public access URL, which may be null.
 */
package com.obnevio.everhub.bean

import androidx.annotation.Keep

@Keep
data class FileResponse(
        val publicAccessUrl: String?
)
