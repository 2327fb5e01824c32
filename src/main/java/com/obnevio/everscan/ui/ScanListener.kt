/*
 * Callback interface with one success and one error notification, neither of which carries data.
 */
package com.obnevio.everscan.ui

interface ScanListener {
        fun onSuccess()
        fun onError()
    }
