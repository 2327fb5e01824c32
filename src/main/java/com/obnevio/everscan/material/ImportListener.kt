/*
 * Receives the imported Material on success, or a possibly null error message.
 */
package com.obnevio.everscan.material

import com.obnevio.library.bean.Material

interface ImportListener {
    fun onSuccess(material: Material)
    fun onError(error : String?)
}
