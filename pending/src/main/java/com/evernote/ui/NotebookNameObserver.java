/*
 * Receives a three-part item from an RxJava stream and uses it to fill in the notebook name on the
 * new-note fragment. The first part is stored as velviTraGuid, the second is taken as the notebook
 * name, and the third is an integer passed to the notebook bar. A non-empty name is shown
 * directly. An empty name is looked up through the account's note store provider by the guid given
 * at construction, and for unlinked notes it can fall back to the default notebook. View updates
 * happen only while the fragment is attached.
 */
package com.evernote.ui;

import android.text.TextUtils;

import com.evernote.MiscUtils;
import com.evernote.client.Account2;
import com.evernote.client.tracker.Tracker;
import com.evernote.publicinterface.PublicNoteUrl;
import com.obnevio.R;

import io.reactivex.disposables.Disposable;

class NotebookNameObserver implements io.reactivex.Observer {
    final NewNoteFragment fragment;
    final String guid;
    final Account2 account;

    NotebookNameObserver(NewNoteFragment newNoteFragment, String str, Account2 account2) {
        this.fragment = newNoteFragment;
        this.guid = str;
        this.account = account2;
    }

    @Override
    public void onSubscribe(Disposable disposable) {
    }

    @Override
    public void onNext(Object obj) {
        // The item is cast to ts.n_2 and read with getFirst, getSecond and getThird. The first two
        // must be Strings and the third an Integer, or a ClassCastException is thrown.
        ts.n_2 triple = (ts.n_2) obj;
        NewNoteFragment.LOG.n("coop_space : check that note belonging to a notebook or note --- onNext :  " + ((String) triple.getFirst()) + " " + ((String) triple.getSecond()), null);
        this.fragment.velviTraGuid = (String) triple.getFirst();
        String str = (String) triple.getSecond();
        int intValue = ((Integer) triple.getThird()).intValue();
        NewNoteFragment.LOG.c("mNotebookName1" + str, null);
        // A null or empty name from the stream means the name must be worked out here from the
        // guid.
        if (TextUtils.isEmpty(str)) {
            NewNoteFragment newNoteFragment = this.fragment;
            // The lookup runs only for notes that are not single notes and not from single-note
            // sharing. Those other notes only get a bar refresh and a log line.
            if (!newNoteFragment.mIsSingle && !newNoteFragment.notebookBar.isSingleNoteShared() && !this.fragment.notebookBar.fromSingleNoteShare) {
                String str2 = this.guid;
                String str3 = null;
                try {
                    // The literal DEFAULT_GUID skips the provider and uses the localized default
                    // notebook label.
                    if (!"DEFAULT_GUID".equals(str2)) {
                        if (this.fragment.isLinked) {
                            str3 = this.account.getNoteStoreProvider().getNotebookName(str2, true);
                        } else {
                            str3 = this.account.getNoteStoreProvider().getNotebookName(str2, false);
                            // If an unlinked note's notebook has no name and PublicNoteUrl.h does
                            // not return true for the pending intent's data, the account's default
                            // notebook is used instead, and its guid is stored through
                            // setNoteGuid2.
                            if (str3 == null && !PublicNoteUrl.h(this.fragment.pendingIntent.getData())) {
                                str2 = this.account.getAccountInfo().getDefaultNotebookGuid();
                                str3 = this.account.getNoteStoreProvider().getNotebookName(str2, false);
                                this.fragment.setNoteGuid2(str2);
                            }
                        }
                        // If the name is still null after the lookups, the not-synced error is
                        // shown, and the empty check below then skips tracking and all view
                        // updates.
                        if (str3 == null) {
                            NewNoteFragment.LOG.h("setNotebookName:notebook name is null guid = " + str2 + " isLinked = " + this.fragment.isLinked, null);
                            this.fragment.showNotebookNotSyncedError();
                        }
                    } else {
                        str3 = this.fragment.appContext.getString(R.string.default_notebook);
                    }
                } catch (Exception e) {
                    NewNoteFragment.LOG.c("setNotebookName()::" + e.toString(), null);
                    return;
                }
                if (!TextUtils.isEmpty(str3)) {
                    String s = this.fragment.fetchNotebookName(this.account);
                    boolean isBusiness = this.account.getNoteStoreProvider().isBusinessNotebook(str2);
                    // Linked business notebooks, other linked notebooks and unlinked notebooks
                    // each log their own page path.
                    if (this.fragment.isLinked) {
                        if (isBusiness) {
                            Tracker.trackPageView("/editBusinessNote");
                        } else {
                            Tracker.trackPageView("/editJoinedNote");
                        }
                    } else {
                        Tracker.trackPageView("/editNote");
                    }
                    NewNoteFragment newNoteFragment2 = this.fragment;
                    // notebookName is set even when the fragment is detached; only the view
                    // updates and the bar binding wait for attachment.
                    newNoteFragment2.notebookName = str3;
                    if (newNoteFragment2.isAttachedToActivity()) {
                        this.fragment.fetchedNotebookName = s;
                        NewNoteFragment newNoteFragment3 = this.fragment;
                        newNoteFragment3.isBusiness = isBusiness;
                        newNoteFragment3.updateTitle();
                        this.fragment.notebookNameView.setText(this.fragment.notebookName);
                        NewNoteFragment newNoteFragment4 = this.fragment;
                        // The bar is bound with the fragment's notebookGuid, not the guid held by
                        // this observer, and with the integer from the item.
                        newNoteFragment4.notebookBar.bind(this.account, newNoteFragment4.notebookGuid, newNoteFragment4.notebookName, this.fragment.fetchedNotebookName, this.fragment.isLinked, intValue);
                        this.fragment.notebookBar.refresh();
                    }
                }
            } else {
                this.fragment.notebookBar.refresh();
                NewNoteFragment.LOG.h("This note is from single note sharing, so setNotebookName() shouldn't be called.", null);
            }
        } else {
            // A non-empty name from the stream is used as is. No provider lookup or page tracking
            // happens, and fetchedNotebookName keeps whatever value it already had.
            NewNoteFragment newNoteFragment5 = this.fragment;
            newNoteFragment5.notebookName = str;
            MiscUtils.appendAndLog(new StringBuilder("mNotebookName"), this.fragment.notebookName, NewNoteFragment.LOG, null);
            if (this.fragment.isAttachedToActivity()) {
                this.fragment.updateTitle();
                this.fragment.notebookNameView.setText(this.fragment.notebookName);
                NewNoteFragment newNoteFragment6 = this.fragment;
                newNoteFragment6.notebookBar.bind(this.account, newNoteFragment6.notebookGuid, newNoteFragment6.notebookName, this.fragment.fetchedNotebookName, this.fragment.isLinked, intValue);
                this.fragment.notebookBar.refresh();
            }
        }
    }

    /**
     * Errors from the stream are ignored, so a failed stream leaves the fragment's notebook name
     * as it was.
     */
    @Override
    public void onError(Throwable th) {
    }

    @Override
    public void onComplete() {
    }
}
