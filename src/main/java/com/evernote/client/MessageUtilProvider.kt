/*
 * Dagger factory that resolves the account on each get call and returns that account's messages()
 * as the MessageUtil.
 */
package com.evernote.client

import com.evernote.messaging.MessageUtil
import dagger.internal.Factory
import javax.inject.Provider

class MessageUtilProvider(private val accountProvider: Provider<Account2>) : Factory<MessageUtil> {

    override fun get(): MessageUtil {
        return accountProvider.get().messages()
    }
}
