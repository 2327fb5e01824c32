/*
 * Pairs a file path with its source URI string; Material stores it as JSON in localFilePath.
 */
package com.obnevio.library.bean

import java.io.Serializable

data class PathInfo(val path: String?, val uri: String?) : Serializable
