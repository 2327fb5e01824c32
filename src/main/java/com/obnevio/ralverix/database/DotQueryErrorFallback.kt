/*
 * Turns a failed page-dot query into an empty result, logging the throwable first when the logger
 * allows it.
 */
package com.obnevio.ralverix.database

import com.obnevio.ralverix.bean.RalveRixDotData
import logging3.Timber as b_2

internal object DotQueryErrorFallback : (Throwable) -> ArrayList<RalveRixDotData> {

  override fun invoke(it: Throwable): ArrayList<RalveRixDotData> {
    if (b_2.isLoggable(4, null)) {
      b_2.log(4, null, it, "RALVERIX::queryCurrentNotebookPageIdDataObservable::查询指定本指定页里所有的点阵信息失败::")
    }
    // A new empty list, so callers see "no dots" and not an error.
    return arrayListOf()
  }
}
