/*
 * Predicate that returns whether a page bean's id equals the id fixed at construction. The stored
 * Integer is unboxed, so it must not be null.
 */
package com.obnevio.ralverix.notebook;

import com.obnevio.ralverix.bean.RalveRixNoteBookPageBean;

import app.functional.UnaryFunction;

public final class PageIdMatcher implements UnaryFunction {
    public final Integer pageId;

    public PageIdMatcher(Integer pageId) {
        this.pageId = pageId;
    }

    @Override // app.functional.UnaryFunction
    public final Object invoke(Object obj) {
        Integer num = this.pageId;
        RalveRixNoteBookPageBean it = (RalveRixNoteBookPageBean) obj;
        int defaultStyle = RalveRixNotebookContentFragment.defaultStyle;
        return it.getPageId() == num.intValue();
    }
}
