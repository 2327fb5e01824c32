package com.evernote.util

import android.content.Context
import android.content.ContextWrapper
import android.view.View
import com.evernote.client.Account2
import com.evernote.ui.AppAccountProviderPlugin

/**
 * The account a view works under: that of the account screen holding it, or the default account
 * when no such screen is found in its context chain.
 */
object AccountViewUtils {

    @JvmStatic
    fun getAccount(view: View): Account2 {
        var context: Context? = view.context
        while (context is ContextWrapper) {
            if (context is AppAccountProviderPlugin.AccountHost) {
                return context.account
            }
            context = context.baseContext
        }
        return AccountUtils.defaultAccount()
    }
}
