/*
 * Callback interface that reports whether an operation succeeded or failed.
 */
package com.obnevio.everscan.ui

interface ResultCallback {
  fun onSuccess()
  fun onFailure()
}
