/*
 * Dagger factory that creates a WorkspaceDetailViewModel for one workspace. Each get() call
 * resolves the DAO, account, SyncStateManager, workspace id and NotebookManager from their
 * providers, so every call builds a new view model from freshly requested values.
 */
package com.evernote.ui.workspace.detail;

import com.evernote.client.Account2;
import com.evernote.client.SyncStateManager;
import com.evernote.database.dao.DatabaseDao;
import com.evernote.notebook.NotebookManager;

public final class WorkspaceDetailViewModelFactory implements dagger.internal.Factory {
    private final javax.inject.Provider<Account2> accountProvider;
    private final javax.inject.Provider<DatabaseDao> noteStoreDaoProvider;
    private final javax.inject.Provider<NotebookManager> notebookProvider;
    private final javax.inject.Provider<SyncStateManager> userProvider;
    private final javax.inject.Provider<String> workspaceIdProvider;

    /**
     * The parameter order (DAO, account, sync state, workspace id, notebooks) differs from the
     * field order. It is the order get() passes to the view model constructor.
     */
    public WorkspaceDetailViewModelFactory(javax.inject.Provider<DatabaseDao> provider, javax.inject.Provider<Account2> provider2, javax.inject.Provider<SyncStateManager> provider3, javax.inject.Provider<String> provider4, javax.inject.Provider<NotebookManager> provider5) {
        this.noteStoreDaoProvider = provider;
        this.accountProvider = provider2;
        this.userProvider = provider3;
        this.workspaceIdProvider = provider4;
        this.notebookProvider = provider5;
    }

    @Override
    public Object get() {
        return new WorkspaceDetailViewModel(this.noteStoreDaoProvider.get(), this.accountProvider.get(), this.userProvider.get(), this.workspaceIdProvider.get(), this.notebookProvider.get());
    }
}
