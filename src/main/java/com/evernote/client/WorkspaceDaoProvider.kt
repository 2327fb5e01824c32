/*
 * Dagger factory returning, as a DatabaseDao, the workspaceDao of the account supplied at each get
 * call.
 */
package com.evernote.client

import com.evernote.database.dao.DatabaseDao
import dagger.internal.Factory
import javax.inject.Provider

class WorkspaceDaoProvider(private val accountProvider:Provider<Account2>): Factory<DatabaseDao> {
    override fun get(): DatabaseDao {
        return accountProvider.get().workspaceDao()
    }
}
