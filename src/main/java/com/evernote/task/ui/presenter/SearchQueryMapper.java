/*
 * switchMap function for the note search stream that turns each debounced query into a new
 * observable: the recent-notes loader for a null or empty query, and the keyword loader for
 * anything else.
 */
package com.evernote.task.ui.presenter;

import android.text.TextUtils;

class SearchQueryMapper implements io.reactivex.functions.Function {
    final TaskNoteSearchPresenter presenter;

    SearchQueryMapper(TaskNoteSearchPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public Object apply(Object o) throws Exception {
        String query = (String) o;
        // 在无输入时展现最近使用的笔记，有输入时展示搜索到的笔记
        if (TextUtils.isEmpty(query)) {
            // An ObservableCreate passed through onAssembly is what Observable.create builds, so
            // RxJava assembly hooks still apply and each subscription runs the loader once.
            return io.reactivex.plugins.RxJavaPlugins.onAssembly(new io.reactivex.internal.operators.observable.ObservableCreate<>(new RecentNotesLoader(presenter)));
        } else {
            return io.reactivex.plugins.RxJavaPlugins.onAssembly(new io.reactivex.internal.operators.observable.ObservableCreate<>(new KeywordNotesLoader(presenter, query)));
        }
    }
}
