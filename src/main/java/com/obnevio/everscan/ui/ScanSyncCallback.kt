/*
 * A callback pair for a sync step, with one method for success and one for cancellation.
 */
package com.obnevio.everscan.ui

interface ScanSyncCallback {

    fun onSuccess()

    fun onCancel()
}
