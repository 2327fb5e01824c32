/*
 * Logs a throwable's text at info level under the database's shared tag, or "null" if absent.
 */
package com.obnevio.ralverix.database

import android.util.Log

internal object LogErrorHandler : (Throwable?) -> Unit {

  override fun invoke(t: Throwable?) {
    val tag = RalveRixNotebookDatabase.loggerTag
    if (Log.isLoggable(tag, Log.INFO)) {
      Log.i(tag, t?.toString() ?: "null")
    }
  }
}
