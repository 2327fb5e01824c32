package com.obnevio.ralverix.database

import js.a_2
import logging.AppLogger

class TerminateLogAction(
  val notebookGuid: String,
  val pageGuid: String?,
  val pageId: Int
) : a_2 {

  /**
   * Logs the notebook, page guid (possibly null) and page id.
   */
  override fun run() {
    AppLogger.log("queryCurrentNotebookPageIdDataObservable $notebookGuid $pageGuid $pageId doOnTerminate")
  }
}
