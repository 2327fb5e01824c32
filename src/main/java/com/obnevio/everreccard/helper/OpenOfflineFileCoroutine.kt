/*
 * Opens the path for writing, truncating any existing file; throws FileNotFoundException on
 * failure.
 */
package com.obnevio.everreccard.helper

import java.io.FileOutputStream

internal suspend fun openOfflineFile(offlinePath: String): FileOutputStream =
    FileOutputStream(offlinePath)
