/*
 * Receives a library import's resulting Material or its error message.
 */
package com.obnevio.everscan.note

import com.obnevio.library.bean.Material

interface LibraryImportCallback {

    fun onImported(material: Material)

    fun onError(message: String)
}
