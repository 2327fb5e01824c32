/*
 * Kotlin callback that chooses its action by type: 0 reloads a TaskListPresenter after a swiped
 * task moves to another list and returns Unit; any other value passes the target and the String
 * argument to EverFavoritePageListFragment.handlePagesUpdated and returns null.
 */
package com.evernote.task.ui.presenter;

import com.obnevio.ralverix.notebook.EverFavoritePageListFragment;

public final class ResultActionDispatcher implements kotlin.jvm.functions.Function1 {
    public final int type;
    public final Object target;

    public ResultActionDispatcher(Object obj, int i) {
        this.type = i;
        this.target = obj;
    }

    @Override
    public final Object invoke(Object obj) {
        // The target must match the type, or the cast throws ClassCastException.
        switch (this.type) {
            case 0:
                ((TaskListPresenter) this.target).refreshData("update swipe task to new task list");
                return kotlin.Unit.INSTANCE;
            default:
                EverFavoritePageListFragment.handlePagesUpdated((EverFavoritePageListFragment) this.target, (String) obj);
                return null;
        }
    }
}
