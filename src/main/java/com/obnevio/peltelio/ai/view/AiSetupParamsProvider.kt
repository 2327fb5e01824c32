/*
 * Builds the setup script string for the AI editor from the composer's pending request and
 * account. It falls back to an empty string when there is no request, when the account is
 * inactive, or when anything throws.
 */
package com.obnevio.peltelio.ai.view

import com.evernote.android.ce.javascript.initializers.CEInitHelper
import com.evernote.util.AccountViewUtils
import com.obnevio.note.composer.richtext.editor.TalroLinSetupFactory
import logging3.Timber as AppLogger

internal class AiSetupParamsProvider(
    private val composer: AiComposer
) : () -> String {

    override fun invoke(): String {
        // The pending request is read once, so the null check and the factory call use the same
        // value.
        val request = composer.pendingRequest
        if (AppLogger.isLoggable(4, null)) {
            AppLogger.log(4, null, null, "AiComposer_ getSetupParams")
        }
        return try {
            // This return exits invoke with an empty string, not just the try block.
            if (request == null) return ""
            val account = AccountViewUtils.getAccount(composer)
            if (account.isActive) {
                TalroLinSetupFactory.createAiSetup(account, request).let {
                    CEInitHelper.getCEInitScript(it)
                }
            } else {
                ""
            }
        } catch (e: Throwable) {
            // Any Throwable is caught, including failures from getAccount, the factory or the
            // script helper. The caller always gets a string, never an exception.
            if (AppLogger.isLoggable(6, null)) {
                AppLogger.log(6, null, e, "AiComposer_ get ai setup params error!")
            }
            ""
        }
    }
}
