/*
 * Dagger factory returning the FileHelper of whichever account the account provider yields at each
 * get call.
 */
package com.evernote.client

import com.evernote.provider.FileHelper
import dagger.internal.Factory
import javax.inject.Provider

class FileHelperProvider(private val accountProvider: Provider<Account2>): Factory<FileHelper> {

    override fun get(): FileHelper {
        return accountProvider.get().fileHelper
    }
}
