/*
 * Serves as a no-argument failure callback that logs one fixed message at priority 4 when that
 * level is loggable.
 */
package com.obnevio.ralverix.request

import logging3.Timber as Logger

internal object DeleteEverBoardPagesFailureLogger : () -> Unit {
  override fun invoke() {
    if (Logger.isLoggable(4, null)) {
      Logger.log(4, null, null, "RALVERIX::Page::  deleteEverBoardPages:: executePerRequest failed ")
    }
  }
}
