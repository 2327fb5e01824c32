package com.evernote.client

import android.content.Context
import android.content.SharedPreferences
import android.database.sqlite.SQLiteOpenHelper
import app.provider.PronunciationDatabaseHelper
import com.evernote.Evernote
import com.evernote.provider.AccountDbHelper
import java.io.IOException

/**
 * A signed-in user's account: its info and preferences are the user's files, its database is the
 * account database (AccountDbHelper) and its second database the pronunciation one.
 */
class CardStack(private val accountInfo3: AccountInfo3) : Account2(accountInfo3.getUserId(), false, true) {

    private val context: Context
        get() = Evernote.getAppContext()!!

    override fun createAccountInfo(): AccountInfo2 = accountInfo3

    @Throws(IOException::class)
    override fun createDatabaseHelper(): SQLiteOpenHelper = AccountDbHelper.newInstance(context, this)

    @Throws(IOException::class)
    override fun createSecondaryDatabaseHelper(): SQLiteOpenHelper = PronunciationDatabaseHelper.getInstance(context, this)

    /** The account's settings file (AccountSettings), next to the user's other preference files. */
    override fun createPreferences(): SharedPreferences =
        context.getSharedPreferences("${getUserId()}_settings.pref", Context.MODE_PRIVATE)
}
