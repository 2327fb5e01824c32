/*
 * Function with two uses, chosen by kind. Kind 0 starts collecting the given FavoriteInfo in the
 * pick activity held as target and returns null. Every other kind uses target as a guid string and
 * returns a Boolean.
 */
package com.obnevio.ralverix.activity;

import com.obnevio.ralverix.bean.RalveRixNoteBookPageBean;
import com.obnevio.ralverix.bean.FavoriteInfo;

import kotlin.jvm.functions.Function1;

public final class NotebookPickMapper implements Function1 {

    public final int kind;
    public final Object target;

    public NotebookPickMapper(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final Object invoke(Object arg) {
        switch (kind) {
            case 0:
                RalveRixNotebookPickActivity.startCollect((RalveRixNotebookPickActivity) this.target, (FavoriteInfo) arg);
                return null;
            default:
                // matches a page by its guid
                return Boolean.valueOf(((String) this.target).equals(((RalveRixNoteBookPageBean) arg).getPageGuid()));
        }
    }
}
