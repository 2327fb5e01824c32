/*
 * Presenter for the note search. search pushes each query into a PublishSubject, and a pipeline
 * built once in the constructor debounces it, maps it to a recent-notes or keyword loader, and
 * delivers the wrapper on the main thread to renderResult. renderResult rebuilds the shared Items
 * list, with a header string resource followed by the notes, which getAdapter exposes, and it
 * reports the outcome to the SyncStatusListener view.
 */
package com.evernote.task.ui.presenter;

import android.text.TextUtils;

import app.tasks.callbacks.SyncStatusListener;
import com.evernote.client.Account2;
import com.evernote.task.model.TaskNoteSearchInfo;
import com.evernote.task.model.TaskNoteSearchWrapper;
import com.evernote.util.AccountUtils;
import com.obnevio.R;
import io.reactivex.subjects.PublishSubject;
import me.drakeet.multitype.Items;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class TaskNoteSearchPresenter {
    protected Items adapter = new Items();
    static final logging2.Logger2 log = logging2.Logger2.forClass(TaskNoteSearchPresenter.class);
    protected SyncStatusListener view;
    Account2 account;

    private List<TaskNoteSearchInfo> notes = new ArrayList<>();
    private PublishSubject<String> querySubject = PublishSubject.create();

    public TaskNoteSearchPresenter(SyncStatusListener view) {

        this.view = view;

        this.account = AccountUtils.accountManager().getAccount();

        // A search starts only after 500 ms with no new query, so typing "a", "ab" and "abc"
        // quickly runs only "abc". An error becomes an empty wrapper and ends the subscription,
        // and repeat then resubscribes to the subject so later queries still run.
        querySubject
                .debounce(500L, TimeUnit.MILLISECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                .switchMap(new SearchQueryMapper(this))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .onErrorReturn(new ErrorToEmptyWrapperMapper(this))
                .repeat()
                .subscribe(new SearchResultConsumer(this),
                        io.reactivex.internal.functions.Functions.ON_ERROR_MISSING,
                        io.reactivex.internal.functions.Functions.EMPTY_ACTION,
                        io.reactivex.internal.functions.Functions.emptyConsumer());
    }


    /**
     * Index 0 holds the header resource id, so the notes start at index 1. Example: a keyword
     * search with three notes gives size 4, hasNotes true and isEmpty false; a recent list with no
     * notes gives hasNotes false and still isEmpty false, because the empty state is reported only
     * for keyword searches.
     */
    protected void renderResult(TaskNoteSearchWrapper taskNoteSearchWrapper) {
        adapter.clear();
        //设置标题内容
        adapter.add(taskNoteSearchWrapper.isRecentlyUsedNotes
                ? R.string.task_recently_used_notes : R.string.task_notes);
        adapter.addAll(taskNoteSearchWrapper.taskNoteSearchInfos == null
                ? new ArrayList<>() : taskNoteSearchWrapper.taskNoteSearchInfos);
        boolean hasNotes = adapter.size() > 1;
        boolean isEmpty = !hasNotes && !taskNoteSearchWrapper.isRecentlyUsedNotes;
        view.onSyncStatusChanged(hasNotes, isEmpty, taskNoteSearchWrapper.isRecentlyUsedNotes);
    }

    /**
     * Protected so a subclass can change how many recent notes the provider query asks for.
     */
    protected int getSearchLimit() {
        return 5;
    }

    public Items getAdapter() {
        return adapter;
    }

    /**
     * An empty or null query renders the presenter's held notes at once as a recently-used list
     * and is still passed on, so the debounced provider load replaces that list about 500 ms
     * later.
     */
    public void search(String query) {
        if (TextUtils.isEmpty(query)) {
            renderResult(TaskNoteSearchWrapper.getTaskNoteSearchWrapper(true, notes));
        }
        querySubject.onNext(query);
    }

}
