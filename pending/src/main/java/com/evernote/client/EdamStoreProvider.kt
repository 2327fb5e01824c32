/*
 * Supplies an EdamStore on each get call, built by EdamEncoder from the current account's
 * connection info and a File named by the credential store's userId.
 */
package com.evernote.client

import com.evernote.android.edam.EdamEncoder
import com.evernote.util.CredentialStore
import dagger.internal.Factory
import java.io.File
import javax.inject.Provider

class EdamStoreProvider(
    private val accountProvider: Provider<Account2>,
    private val fileSupportProvider: Provider<CredentialStore>): Factory<EdamStore> {
    override fun get(): EdamStore {
        return EdamEncoder.createStore(accountProvider.get().accountInfo.connectionInfo(), File(fileSupportProvider.get().userId))
    }
}
