package com.evernote.util

import android.content.Context
import android.content.SharedPreferences
import com.evernote.Evernote
import com.evernote.client.Account2

/**
 * Where an account's session statistics are kept: a preferences file of its own, named after the
 * user id.
 */
class ExecutorHelper(private val account: Account2) {

    fun preferences(): SharedPreferences =
        Evernote.getAppContext()!!.getSharedPreferences("${account.getUserId()}_session_stats.pref", Context.MODE_PRIVATE)
}
