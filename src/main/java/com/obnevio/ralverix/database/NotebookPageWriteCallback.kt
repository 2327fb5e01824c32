package com.obnevio.ralverix.database

import app.callback.ProgressListener
import com.obnevio.ralverix.bean.RalveRixDotData

/**
 * The entry key only labels the page in log lines; the page fields come from firstDot.
 */
internal class NotebookPageWriteCallback(
  private val firstDot: RalveRixDotData,
  private val log: StringBuilder,
  private val entry: Map.Entry<String, List<RalveRixDotData>>,
  private val callback: ProgressListener?
) : (Boolean) -> Unit {

  override fun invoke(success: Boolean) {
    if (success) {
      // The counter grows by one for each page written.
      RalveRixNotebookDatabase.setSyncPageCount(RalveRixNotebookDatabase.getSyncPageCount() + 1)
      RalveRixNotebookDatabase.updateOrInsertPageLatestTime(
        noteBookGuid = firstDot.notebook,
        pageId = firstDot.page,
        pageGuid = firstDot.pageGuid,
        0L
      )
      RalveRixNotebookDatabase.appendLogWithCallback(log, "======= 写入页成功 ${entry.key}  离线写入成功总数:${RalveRixNotebookDatabase.getSyncPageCount()} ==============", null)
    } else {
      // Only the failure log passes the progress listener on; success passes null.
      RalveRixNotebookDatabase.appendLogWithCallback(log, "======= 写入页失败 ${entry.key} =======", callback)
    }
  }
}
