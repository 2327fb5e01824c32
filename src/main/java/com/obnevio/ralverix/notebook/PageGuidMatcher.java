/*
 * Predicate returning Boolean true when a page bean's GUID equals the captured one. A null
 * captured GUID gives false, and a null bean GUID throws NullPointerException.
 */
package com.obnevio.ralverix.notebook;

import app.functional.UnaryFunction;
import com.obnevio.ralverix.bean.RalveRixNoteBookPageBean;

public final class PageGuidMatcher implements UnaryFunction {
  public final String pageGuid;

  @Override
  public final Object invoke(Object value) {
    String pageGuid = this.pageGuid;
    RalveRixNoteBookPageBean bean = (RalveRixNoteBookPageBean) value;
    return bean.getPageGuid().equals(pageGuid);
  }

  public PageGuidMatcher(String pageGuid) {
    this.pageGuid = pageGuid;
  }
}
