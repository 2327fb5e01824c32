/*
 * Value holding an account's status-bar progress text and whether that account is syncing.
 */
package com.evernote.ui

import com.evernote.client.Account2

data class SimpleStatusBarProgress(
    val account: Account2,

    val text: String,
    val syncing: Boolean
) {
    override fun toString(): String =
        "EvernoteSimpleStatusBarProgressIndicator(account=$account, text=$text, syncing=$syncing)"
}
