package com.evernote.util

/**
 * Keyword handling for the local searches that match a user's keyword with SQL LIKE.
 */
object SyncConnection {

    /**
     * The keyword as it is matched: outer blanks dropped and inner runs of white space made one
     * space, so "  foo   bar " finds keys holding "foo bar". A null keyword matches as "".
     */
    @JvmStatic
    fun formatKeyword(keyword: String?): String {
        return keyword?.trim()?.replace(Regex("\\s+"), " ") ?: ""
    }
}
