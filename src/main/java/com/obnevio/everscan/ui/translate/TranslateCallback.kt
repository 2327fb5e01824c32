/*
 * Callback interface with one no-argument onResult that carries no result data.
 */
package com.obnevio.everscan.ui.translate

interface TranslateCallback {
    fun onResult()
}
