/*
 * Reports whether a scan-excerpt note save succeeded or failed, with a message.
 */
package com.obnevio.everscan.material

interface FormDialogRequest {
    fun onSuccess()
    fun onError(error : String)
}
