/*
 * An Rx Action that debug-logs the notebook guid, page guid and page id, with the label of a
 * doOnTerminate step.
 */
package com.obnevio.ralverix.database

import io.reactivex.functions.Action
import logging3.Timber as AppLogger

class TerminateLogAction(
  val notebookGuid: String,
  val pageGuid: String?,
  val pageId: Int
) : Action {

  override fun run() {
    AppLogger.d { "queryCurrentNotebookPageIdDataObservable $notebookGuid $pageGuid $pageId doOnTerminate" }
  }
}
