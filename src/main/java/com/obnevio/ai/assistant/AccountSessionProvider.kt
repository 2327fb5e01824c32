/*
 * Builds a snapshot of the current account's user id and auth token, or returns null when no
 * account is active or no non-blank token can be found.
 */
package com.obnevio.ai.assistant

import com.evernote.util.AccountUtils

object AccountSessionProvider : AiAssistantClientProvider {
    override val client: AiAssistantAccountSnapshot? get() {
        val accountManager = AccountUtils.accountManager()
        if (!accountManager.hasActiveAccount()) {
            return null
        }
        val account = accountManager.account
        // The token from the account info is preferred, and the account's own token is used only
        // when that one is null.
        val token = account.info().authToken ?: account.authToken
        if (token.isNullOrBlank()) {
            return null
        }
        return AiAssistantAccountSnapshot(
            accountId = account.info().userId.toString(),
            authToken = token
        )
    }
}
