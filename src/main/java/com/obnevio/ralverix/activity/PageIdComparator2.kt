/*
 * Orders notebook page beans by ascending pageId using compareValues.
 */
package com.obnevio.ralverix.activity

import com.obnevio.ralverix.bean.RalveRixNoteBookPageBean
import java.util.Comparator

class PageIdComparator2<T> : Comparator<RalveRixNoteBookPageBean> {
  override fun compare(o1: RalveRixNoteBookPageBean, o2: RalveRixNoteBookPageBean): Int {
    // Negative when o1's pageId is smaller, e.g. 3 against 5.
    return compareValues(o1.pageId, o2.pageId)
  }
}
