/*
 * Listener that receives one boolean outcome through onResult.
 */
package com.evernote.ui.note

interface ExportResultListener {

    fun onResult(success: Boolean)
}
