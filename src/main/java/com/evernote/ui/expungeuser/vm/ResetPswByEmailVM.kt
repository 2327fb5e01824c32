/*
 * Puts a password reset in motion for the current account. requestPasswordReset marks the shared
 * login state as stopped and not dirty, then queues a reset intent with the account's username,
 * email and account attached; updateLoginState sets the state running again with a dirty flag the
 * caller chooses.
 */
package com.evernote.ui.expungeuser.vm

import android.content.Intent
import com.evernote.util.AccountUtils
import androidx.lifecycle.ViewModel
import com.evernote.client.EvernoteService
import com.evernote.ui.helper.BootstrapManager

class ResetPswByEmailVM : ViewModel() {

    private val login: BootstrapManager by lazy(LazyThreadSafetyMode.NONE, { BootstrapManager.getInstance() })

    fun updateLoginState(dirty: Boolean) {
        login.setStopped(false)
        login.setDirty(dirty)
    }

    fun requestPasswordReset() {
        // The account is read once and reused, so both extras and putAccountInIntent describe the
        // same account.
        val context = AccountUtils.accountManager().account
        login.setStopped(true)
        login.setDirty(false)
        val intent = Intent("com.obnevio.action.RESET_PASSWORD")
        intent.putExtra("username", context.accountInfo.username)
        intent.putExtra("email", context.accountInfo.email)
        AccountUtils.accountManager().putAccountInIntent(intent, context)
        EvernoteService.enqueueJob(intent)
    }
}
