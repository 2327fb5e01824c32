/*
 * Shared cancel listener that does nothing when a dialog is cancelled.
 */
package com.obnevio.everscan.ui.search

import android.content.DialogInterface

internal val CancelListener: DialogInterface.OnCancelListener = DialogInterface.OnCancelListener { /* noop */ }
