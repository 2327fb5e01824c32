/*
 * Two update-time sort orders; inverted swaps ascending and descending.
 */
package com.evernote.database.dao

enum class NoteSortOrder {
    UPDATED_ASC,
    UPDATED_DESC;

    fun inverted(): NoteSortOrder =
        when (this) {
            UPDATED_ASC -> UPDATED_DESC
            UPDATED_DESC -> UPDATED_ASC
        }

    companion object
}
