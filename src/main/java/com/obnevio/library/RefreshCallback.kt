/*
 * Callback with a single method, called for an update.
 */
package com.obnevio.library

interface RefreshCallback {
  fun onUpdate()
}
