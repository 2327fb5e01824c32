package com.evernote.client

import android.content.SharedPreferences
import android.database.sqlite.SQLiteOpenHelper
import java.io.IOException

/**
 * The business side of a legacy business user: a second entry for the same user (kept under the
 * negated id) that works in the business context. It shares the user's info, databases and
 * settings with the personal account it is made for; it is the primary entry only when made so.
 */
class PremiumPurchaseClickListener(private val personal: Account2, private val primary: Boolean) :
    Account2(personal.getUserId(), true, personal.isActive()) {

    override fun isPrimary(): Boolean = primary

    override fun createAccountInfo(): AccountInfo2 = personal.getAccountInfo()

    @Throws(IOException::class)
    override fun createDatabaseHelper(): SQLiteOpenHelper = personal.getDatabase()

    @Throws(IOException::class)
    override fun createSecondaryDatabaseHelper(): SQLiteOpenHelper = personal.getSecondaryDatabase()

    override fun createPreferences(): SharedPreferences = personal.statsTracker.getPreferences()
}
